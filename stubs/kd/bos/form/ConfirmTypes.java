// Stand-in for the host form platform (kd.bos): the kinds of confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
