/*
 * Shows a pie chart card of how reserve talents entered or left the talent pools whose ids the
 * parent view caches under "poolIds". On the "talp_intopoolanalysis" form it counts in-pool
 * talents by entry type, and on any other form it counts out-of-pool talents by exit type.
 * initData picks the matching series title with the same form id check. buildData groups the
 * queried talents by type id, resolves the type names with a second query and returns
 * name-to-count pairs.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

public class PoolTypeDistributionPlugin extends CardCommonPlugin {

    @Override
    protected void initData() {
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
        String poolIds = parentPageCache.get("poolIds");
        // An absent cache value yields an empty list, which clears the chart below without any
        // query.
        List<Long> poolListIds = HRStringUtils.isEmpty(poolIds) ? Lists.newArrayList() : SerializationUtils.deSerializeFromBase64(poolIds);
        if (CollectionUtils.isEmpty(poolListIds)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(poolListIds);
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        String formId = this.getView().getFormShowParameter().getFormId();
        String seriesName;
        if ("talp_intopoolanalysis".equals(formId)) {
            seriesName = ResManager.loadKDString("入池类型分布", "PoolTypeDistributionPlugin_0", "tdc-talp-formplugin");
        } else {
            seriesName = ResManager.loadKDString("出池类型分布", "PoolTypeDistributionPlugin_1", "tdc-talp-formplugin");
        }
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);
        this.getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> poolListIds) {
        String formId = this.getView().getFormShowParameter().getFormId();
        String fieldName;
        String helperFormId;
        DynamicObject[] reserveTalents;
        // Each branch sets three values together: the type field on the talent, the type entity
        // that holds the names, and the query that loads talents with that field. They must agree,
        // or the grouped ids will not find their names.
        if ("talp_intopoolanalysis".equals(formId)) {
            fieldName = "intopooltype";
            helperFormId = "tdcs_intopooltype";
            reserveTalents = TalentPoolQueryHelper.queryInPoolReserveTalentByPoolIds("id,intopooltype", poolListIds);

        } else {
            fieldName = "outofpooltype";
            helperFormId = "tdcs_outofpooltype";
            reserveTalents = TalentPoolQueryHelper.queryOutPoolReserveTalentByPoolIds("id,outofpooltype", poolListIds);
        }
        if (HRArrayUtils.isEmpty(reserveTalents)) {
            return Maps.newHashMap();
        }
        // 进行入池/出池类型和储备人才的映射
        Map<Long, List<DynamicObject>> groupByType = Arrays.stream(reserveTalents)
                .collect(Collectors.groupingBy(item -> item.getLong(fieldName)));
        // Grouping keeps every talent, so each list's size is the count for its type. The keys are
        // the distinct type ids, and they are sent in one query to fetch the names.
        Set<Long> typeIds = groupByType.keySet();
        DynamicObject[] typeNames = TalentPoolQueryHelper.queryNameByTypeAndIds(helperFormId, typeIds);
        // With no names found there are no usable labels, so an empty map is returned and initData
        // clears the chart.
        if (HRArrayUtils.isEmpty(typeNames)) {
            return Maps.newHashMap();
        }
        // 进行key 和 名称值的映射
        Map<Long, String> idNameMapping = Arrays.stream(typeNames)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getString("name"), (v1, v2) -> v2));
        Map<String, Integer> dataMap = Maps.newHashMap();
        groupByType.forEach((typeId, reserveTalent) -> {
            // Counts are keyed by display name. For example, three talents of type 7 named "A" and
            // two of type 9 named "B" give A=3 and B=2.
            dataMap.put(idNameMapping.get(typeId), reserveTalent.size());
        });
        return dataMap;
    }
}
