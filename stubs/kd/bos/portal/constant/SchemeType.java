// Stand-in for the host form platform (kd.bos): the kinds of layout scheme.
package kd.bos.portal.constant;

public enum SchemeType {
    UserScheme
}
