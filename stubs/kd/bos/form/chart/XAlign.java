// Stand-in for the host form platform (kd.bos): horizontal alignment of a chart legend.
package kd.bos.form.chart;

public enum XAlign {
    left, center, right
}
