/*
 * Fills a pie chart card with an age breakdown of the persons whose ids the parent view's page
 * cache holds under "perIds". initData first checks the card view permission, then reads and
 * Base64-deserializes the id list from the parent cache and hands it to buildData. Only when
 * buildData returns a non-empty map does it style the legend and tooltip and add the series
 * through AppWorkbenchService. Each early exit clears the chart and refreshes "piechartap", so old
 * slices do not stay on screen. buildData looks up all ages in one batch call and counts persons
 * per age band.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.PieChart;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.enums.workbench.AgeTypeEnum;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

public class AgeDistributionPlugin extends CardCommonPlugin {

    /**
     * Resolved once when the class loads and shared by every instance; buildData uses it for the
     * batch person attribute query.
     */
    private static final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);

    @Override
    protected void initData() {
        // The control is fetched before the permission check because the denied path and the data
        // paths both need it, one to clear it and the others to fill it.
        PieChart pieChartAp = this.getControl("piechartap");
        boolean hasViewCardPerm = this.hasViewCardPerm();
        if (!hasViewCardPerm) {
            // 清空数据
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            // 设置无查看卡片权限的提示
            this.getView().setVisible(false, "data_flex");
            return;
        }
        // The permitted path hides the no-permission panel, while the denied branch above hides
        // the data panel instead, so the two branches hide opposite panels.
        this.getView().setVisible(false, "no_view_flex");
        IFormView parentView = this.getView().getParentView();
        IPageCache parentPageCache = parentView.getPageCache();
        String perIdsStr = parentPageCache.get("perIds");
        // A missing or empty cache entry becomes an empty list, so nothing is deserialized and the
        // next check clears the chart.
        List<Long> perListIds = HRStringUtils.isEmpty(perIdsStr) ? Lists.newArrayList() : SerializationUtils.deSerializeFromBase64(perIdsStr);
        if (CollectionUtils.isEmpty(perListIds)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(perListIds);
        // Empty only when the attribute query returned nothing, because with a non-empty id list
        // every age lands in some branch of buildData.
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        // The same band-to-count map feeds both the legend styling and the series, and the final
        // updateView sends the result to the client.
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        String seriesName = ResManager.loadKDString("年龄结构", "AgeDistributionPlugin_0", "tdc-talp-formplugin");
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);
        this.getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> perIds) {
        // One batch call fetches the person id and age fields of the hrpi_pernontsprop entity for
        // all ids, with no extra filter.
        List<Map<String, Object>> perAgeColl = HRPI_SERVICE.listBatchPropPersonAttach(perIds, "person,age", null, "hrpi_pernontsprop");
        if (CollectionUtils.isEmpty(perAgeColl)) {
            return Maps.newHashMap();
        }
        // 进行key 和 年龄值的映射
        Map<Long, Integer> idAgeMapping = perAgeColl.stream()
                .collect(Collectors.toMap(item -> (long) item.get("person"), item -> Integer.valueOf(item.getOrDefault("age", 0).toString()), (v1, v2) -> v2));
        // One counter per band. Each hit increments the counter and puts its new value back, so
        // the map always holds the current total for that band. Ages are parsed from their string
        // form, a missing age becomes 0, and when a person has several rows the last row's age is
        // kept.
        AtomicInteger num1 = new AtomicInteger(0);
        AtomicInteger num2 = new AtomicInteger(0);
        AtomicInteger num3 = new AtomicInteger(0);
        AtomicInteger num4 = new AtomicInteger(0);
        AtomicInteger num5 = new AtomicInteger(0);
        AtomicInteger num6 = new AtomicInteger(0);
        AtomicInteger num7 = new AtomicInteger(0);
        AtomicInteger num8 = new AtomicInteger(0);
        AtomicInteger num9 = new AtomicInteger(0);
        Map<String, Integer> dataMap = Maps.newHashMap();
        perIds.forEach(perId -> {
            // Ids with no returned row default to age 0 and, like a stored age of 0, are counted
            // under OTHER.
            int age = idAgeMapping.getOrDefault(perId, 0);
            if (age == 0) {
                dataMap.put(AgeTypeEnum.OTHER.getDesc(), num9.addAndGet(1));
            } else if (age <= 25) {
                dataMap.put(AgeTypeEnum.UNDER_25_YEARS_OLD.getDesc(), num1.addAndGet(1));
            } else if (age <= 30) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_26_35.getDesc(), num2.addAndGet(1));
            } else if (age <= 35) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_31_35.getDesc(), num3.addAndGet(1));
            } else if (age <= 40) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_36_40.getDesc(), num4.addAndGet(1));
            } else if (age <= 45) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_41_45.getDesc(), num5.addAndGet(1));
            } else if (age <= 50) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_46_50.getDesc(), num6.addAndGet(1));
            } else if (age <= 55) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_51_55.getDesc(), num7.addAndGet(1));
            } else {
                dataMap.put(AgeTypeEnum.OVER_55_YEARS_OLD.getDesc(), num8.addAndGet(1));
            }
        });
        // Keys are band descriptions; a band that no person hit is absent rather than present with
        // zero.
        return dataMap;
    }
}
