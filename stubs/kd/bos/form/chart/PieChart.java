// Stand-in for the host form platform (kd.bos): a pie chart control; keeps what it was given so a run can read it back.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class PieChart extends Control {

    private final List<PieSeries> series = new ArrayList<>();
    private final Map<String, Object> props = new HashMap<>();
    private final List<List<String>> funcPaths = new ArrayList<>();

    public void clearData() {
        series.clear();
    }

    public PieSeries createSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
        series.add(pieSeries);
        return pieSeries;
    }

    public void setShowLegend(Boolean show) {
        props.put("legend.show", show);
    }

    public void setLegendVertical(Boolean vertical) {
        props.put("legend.vertical", vertical);
    }

    public void setLegendPropValue(String key, Object value) {
        props.put("legend." + key, value);
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
        props.put("legend.align", xAlign + "," + yAlign);
    }

    public void addProperty(String key, Object value) {
        props.put(key, value);
    }

    public void addFuncPath(List<String> path) {
        funcPaths.add(path);
    }

    public void setShowTooltip(boolean show) {
        props.put("tooltip.show", show);
    }

    public void setShowTitle(boolean show) {
        props.put("title.show", show);
    }

    public void setTitlePropValue(String key, Object value) {
        props.put("title." + key, value);
    }

    public List<PieSeries> getSeries() {
        return series;
    }

    public Map<String, Object> getProps() {
        return props;
    }
}
