// Stand-in for the host form platform (kd.bos): the label style of a chart series.
package kd.bos.form.chart;

public class Label {

    private Boolean show;
    private String formatter;

    public void setShow(Boolean show) {
        this.show = show;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public Boolean getShow() {
        return show;
    }

    public String getFormatter() {
        return formatter;
    }
}
