/*
 * Renders a pie chart card of competency levels for the reserve talents whose ids the parent view
 * caches under "reserveTalentIds". The form id decides which field is counted.
 * "talp_currpostcompetency" reads the current-post match degree, and any other form reads the
 * target competency. The series title follows the same choice. initData handles permission,
 * reading the cache and chart output, while buildData queries the talents and counts them per
 * level.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.PieChart;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.enums.workbench.CompetencyEnum;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

public class CompetencyDistributionPlugin extends CardCommonPlugin {

    @Override
    protected void initData () {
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
        this.getView().setVisible(false, "no_view_flex");
        IFormView parentView = this.getView().getParentView();
        IPageCache parentPageCache = parentView.getPageCache();
        String reserveTalentIds = parentPageCache.get("reserveTalentIds");
        // An absent or empty cache value short-circuits to an empty list, so no deserialization
        // runs and the chart is cleared just below.
        List<Long> reserveTalentListIds = HRStringUtils.isEmpty(reserveTalentIds) ? Lists.newArrayList()
                : SerializationUtils.deSerializeFromBase64(reserveTalentIds);
        if (CollectionUtils.isEmpty(reserveTalentListIds)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(reserveTalentListIds);
        // Can be empty even when ids are present: if no talent's value matches any of the four
        // levels, nothing is put into the map.
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        // This form id check mirrors the one in buildData. Both must test the same id so that the
        // title describes the field that was actually counted.
        String formId = this.getView().getFormShowParameter().getFormId();
        String seriesName;
        if ("talp_currpostcompetency".equals(formId)) {
            seriesName = ResManager.loadKDString("当前岗位胜任力分布", "CompetencyDistributionPlugin_0", "tdc-talp-formplugin");
        } else {
            seriesName = ResManager.loadKDString("储备目标胜任力分布", "CompetencyDistributionPlugin_1", "tdc-talp-formplugin");
        }
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);
        this.getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> reserveTalentListIds) {
        // buildData reads the form id itself rather than taking it as a parameter, so the field
        // chosen here and the title chosen in initData both depend on the current form.
        String formId = this.getView().getFormShowParameter().getFormId();
        String selectField;
        String postCompetency;
        if ("talp_currpostcompetency".equals(formId)) {
            selectField = "id,currmatchdegree";
            postCompetency = "currmatchdegree";
        } else {
            selectField = "id,targetcompetency";
            postCompetency = "targetcompetency";
        }
        // Only the id and the chosen competency field are loaded, for exactly the ids read from
        // the cache.
        DynamicObject[] reserveTalent = TalentPoolQueryHelper.queryReserveTalentByIds(selectField, reserveTalentListIds);
        if (HRArrayUtils.isEmpty(reserveTalent)) {
            return Maps.newHashMap();
        }
        // 进行key 和 胜任力id 值的映射
        Map<Long, Long> reserveTalentInfo = Arrays.stream(reserveTalent)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong(postCompetency), (v1, v2) -> v2));
        // One counter per level. Each hit increments the counter and puts its new value back, so
        // the map holds the running total. If the query returns a talent id twice, the last row's
        // level is used.
        AtomicInteger num1 = new AtomicInteger(0);
        AtomicInteger num2 = new AtomicInteger(0);
        AtomicInteger num3 = new AtomicInteger(0);
        AtomicInteger num4 = new AtomicInteger(0);
        Map<String, Integer> dataMap = Maps.newHashMap();
        reserveTalentListIds.forEach(reserveTalentId -> {
            // An id from the cache that is absent from the query result matches no level.
            long competencyId = reserveTalentInfo.getOrDefault(reserveTalentId, 0L);
            // Levels are matched by comparing the stored reference id with each level's preset
            // data id in turn; a value equal to none of the four is not counted at all.
            if (competencyId == CompetencyEnum.FULLY_COMPETENCY.getPreDataId()) {
                dataMap.put(CompetencyEnum.FULLY_COMPETENCY.getDesc(), num1.addAndGet(1));
            } else if (competencyId == CompetencyEnum.COMPETENCY.getPreDataId()) {
                dataMap.put(CompetencyEnum.COMPETENCY.getDesc(), num2.addAndGet(1));
            } else if (competencyId == CompetencyEnum.BASIC_COMPETENCY.getPreDataId()) {
                dataMap.put(CompetencyEnum.BASIC_COMPETENCY.getDesc(), num3.addAndGet(1));
            } else if (competencyId == CompetencyEnum.NOT_COMPETENCY.getPreDataId()) {
                dataMap.put(CompetencyEnum.NOT_COMPETENCY.getDesc(), num4.addAndGet(1));
            }
        });
        // Keys are level descriptions; levels with no hits and talents that matched no level do
        // not appear.
        return dataMap;
    }
}
