/*
 * Configures a PieChart for display. buildPieChartSeries fills the series, a centred title and the
 * ring radius from a name-to-count map. customLegendStyle writes a legend whose formatter shows
 * each item's count beside its name. customTooltip sets an item-triggered tooltip with
 * percentages. The legend and tooltip formatters are JavaScript source strings, and customTooltip
 * registers the legend formatter path as a function together with its own. A chart using the
 * custom legend therefore needs both calls, and the legend and series should get the same map so
 * every legend name finds its count.
 */
package kd.tdc.talp.formplugin.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.orm.util.CollectionUtils;

public class AppWorkbenchService {


    /**
     * @description 构建一个带有百分比显示功能的图表图例
     * @params: pieChart     饼图
     * @params: dataMap       图例数据项，{"含有 a1 属性的人数":3}，key值表示图例项的显示名称，value表示图例占比
     */
    public static void customLegendStyle(PieChart pieChart, Map<String, Integer> dataMap) {
        // {name:'凑满3个肃州',value:20},{name:'专注于品读，咀嚼体验',value:30},{name:'还是更新，订阅看也',value:50},
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry becomes one object literal of a JavaScript array. For example,
        // {"A":3,"B'x":5} gives {name:'A',value:3},{name:'B\'x',value:5}, with a trailing comma
        // that is trimmed afterwards.
        for (Map.Entry<String, Integer> entry : dataMap.entrySet()) {
            // 名称写入脚本字符串，需转义反斜杠和单引号
            String name = String.valueOf(entry.getKey()).replace("\\", "\\\\").replace("'", "\\'");
            Integer value = entry.getValue();
            stringBuilder.append(String.format("{name:'%s',value:%d},", name, value));
        }
        String dataStr = "";
        // On an empty map dataStr stays "", so the embedded array is [] and the formatter finds no
        // value for any name.
        if (stringBuilder.length() > 0) {
            dataStr = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        pieChart.setShowLegend(Boolean.FALSE);
        pieChart.setLegendVertical(Boolean.FALSE); //设置水平对齐方式
        pieChart.setLegendPropValue("type", "scroll"); //可滚动的图例
        pieChart.setLegendPropValue("align", "left");
        pieChart.setLegendPropValue("icon", "circle");
        pieChart.setLegendAlign(XAlign.right, YAlign.bottom);
        //定制图例字段样式——如字体大小、颜色
        Map<String, Object> legendTextStyle = Maps.newHashMap();
        Map<String, Object> legendRichMap = Maps.newHashMap();
        // The style names numrich and textrich must match the {numrich|...} and {textrich|...}
        // markers in the formatter string; renaming one side means renaming the other.
        Map<String, Object> numRichMap = Maps.newHashMap();
        numRichMap.put("fontSize", 12);
        numRichMap.put("fontWeight", 500);
        numRichMap.put("color", "#212121");
        numRichMap.put("fontFamily", "PingFangSC-Medium");
        legendRichMap.put("numrich", numRichMap);
        Map<String, Object> textRichMap = Maps.newHashMap();
        textRichMap.put("color", "#666666");
        textRichMap.put("fontWeight", 400);
        textRichMap.put("fontFamily", "PingFangSC-Regular");
        legendRichMap.put("textrich", textRichMap);

        legendTextStyle.put("rich", legendRichMap);
        // The formatter set next finds the full name in the embedded array before shortening it. A
        // 9-character name with count 3 shows its first 7 characters plus '...', then ' : 3'.
        pieChart.setLegendPropValue("textStyle", legendTextStyle);
        //为图例添加占比数据
        pieChart.setLegendPropValue("formatter", "function (name) { " +
                "if (!name) return '';var data = [" + dataStr + "];let tarValue;      for (let i = 0; i < data.length; i++) {        if (data[i].name === name) {          tarValue = data[i].value;        }      }" +
                "if (name.length > 7) {        name = name.slice(0, 7) + '...';      }" +
                "return  '{textrich|'+name+'}'  +'{numrich|'+ ' : '+tarValue+'}';}");
    }

    /**
     * @description 设置饼图的提示框，并将提示框和图例的格式化器登记为函数
     * @param pieChart 饼图
     */
    public static void customTooltip(PieChart pieChart) {
        Map<String, Object> toolTipMap = new HashMap<>();
        // Shows the series name, a line break, then name : value and the percent to one decimal.
        // For example, 1 of 3 items shows (33.3%).
        toolTipMap.put("formatter", "function (params, ticket, callback) {      return (        params.seriesName +        '<br/>' +        params.name +        ' : ' +        params.value +        ' (' +        Number(params.percent).toFixed(1) +        '%)'      );    }");
        toolTipMap.put("trigger", "item");
        pieChart.addProperty("tooltip", toolTipMap);
        // The legend.formatter path is registered here rather than in customLegendStyle, so the
        // legend formatter string is only registered as a function once this method has run on the
        // chart.
        pieChart.addFuncPath(Lists.newArrayList("tooltip", "formatter"));
        pieChart.addFuncPath(Lists.newArrayList("legend", "formatter"));
        pieChart.setShowTooltip(true);
    }

    /**
     * @description 饼图添加数据源
     * @params: pieChart   饼图
     * @params: dataMap    数据项
     * @params: seriesName 系列名称，同时作为标题
     */
    public static void buildPieChartSeries(PieChart pieChart, Map<String, Integer> dataMap, String seriesName) {

        pieChart.setShowTitle(true);
        Map<String, Object> titleStyle = Maps.newHashMap();
        titleStyle.put("fontSize", 12);
        titleStyle.put("color", "#212121");
        titleStyle.put("fontWeight", "400");
        titleStyle.put("fontFamily", "Microsoft YaHei");
        pieChart.setTitlePropValue("textStyle", titleStyle);

        // Left 49% with centre text alignment and vertical middle place the series name inside the
        // ring's hole, whose inner radius is 50%.
        pieChart.setTitlePropValue("text", seriesName);
        pieChart.setTitlePropValue("left", "49%");
        pieChart.setTitlePropValue("top", "middle");
        pieChart.setTitlePropValue("textAlign", "center");
        PieSeries series = pieChart.createSeries(seriesName);
        // Each map entry becomes one data item in the map's iteration order. A null map fails
        // here, before the empty check below.
        dataMap.forEach(series::addData);
        //设置图的半径
        series.setRadius("50%", "70%");
        Label label = new Label();
        label.setShow(Boolean.TRUE);
        // The two placeholders show the item name and its percentage share.
        label.setFormatter("{b}：{d}%");
        series.setLabel(label);

        // An empty map gets a flat grey, square-cornered item style. A non-empty map has itemStyle
        // set to null, leaving colours to the chart.
        if (CollectionUtils.isEmpty(dataMap)) {
            Map<String, Object> seriesItemStyle = new HashMap<>(2);
            seriesItemStyle.put("color", "#D9D9D9");
            seriesItemStyle.put("borderRadius", 0);
            seriesItemStyle.put("borderColor", "#D9D9D9");
            series.setPropValue("itemStyle", seriesItemStyle);
        } else {
            series.setPropValue("itemStyle", null);
        }

    }
}
