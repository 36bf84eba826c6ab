// Stand-in for the host form platform (kd.bos): one series of a pie chart; keeps its slices in order.
package kd.bos.form.chart;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {

    private final String name;
    private final Map<String, Number> data = new LinkedHashMap<>();
    private final Map<String, Object> props = new HashMap<>();
    private Label label;

    public PieSeries(String name) {
        this.name = name;
    }

    public void addData(String itemName, Number value) {
        data.put(itemName, value);
    }

    public void setRadius(String inner, String outer) {
        props.put("radius", inner + "," + outer);
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public String getName() {
        return name;
    }

    public Map<String, Number> getData() {
        return data;
    }

    public Label getLabel() {
        return label;
    }
}
