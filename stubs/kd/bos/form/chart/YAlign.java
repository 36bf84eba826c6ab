// Stand-in for the host form platform (kd.bos): vertical alignment of a chart legend.
package kd.bos.form.chart;

public enum YAlign {
    top, middle, bottom
}
