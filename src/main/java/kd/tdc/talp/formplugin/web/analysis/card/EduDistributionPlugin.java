/*
 * Builds a pie chart card of highest education for the persons whose ids the parent view caches
 * under "perIds". initData checks the view permission and deserializes the ids. It clears the
 * chart whenever there is nothing to show, and otherwise styles and fills the chart from
 * buildData's map. buildData fetches one batch of education records limited to highest-degree rows
 * and counts persons per education class defined by EducationEnum.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.enums.workbench.EducationEnum;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

public class EduDistributionPlugin extends CardCommonPlugin {

    private static final Log LOG = LogFactory.getLog(EduDistributionPlugin.class);

    /**
     * Shared service handle obtained once at class load and used by buildData for the batch
     * education query.
     */
    private static final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);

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
        String perIdsStr = parentPageCache.get("perIds");
        // An absent or empty cache entry becomes an empty list, which the next check turns into a
        // cleared chart.
        List<Long> perListIds = HRStringUtils.isEmpty(perIdsStr) ? Lists.newArrayList() : SerializationUtils.deSerializeFromBase64(perIdsStr);
        if (CollectionUtils.isEmpty(perListIds)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(perListIds);
        // Empty only if every person's education id is non-zero and matches none of the classes
        // tested in buildData, because persons without a record get id 0 and count as OTHER.
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            this.getView().updateView("piechartap");
            return;
        }
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        String seriesName = ResManager.loadKDString("学历分布", "EduDistributionPlugin_0", "tdc-talp-formplugin");
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);
        this.getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> perIds) {
        // The QFilter keeps only rows whose ishighestdegree flag is "1". An empty result is not
        // checked here, because it simply leaves every person with education id 0.
        List<Map<String, Object>> perInfoList = HRPI_SERVICE.listBatchPropPersonAttach(perIds, "person,education", new QFilter("ishighestdegree", "=", "1"), "hrpi_pereduexp");
        // 进行key 和 学历id值的映射
        Map<Long, Long> educationInfo = perInfoList.stream()
                .collect(Collectors.toMap(item -> (long) item.get("person"), item -> (long) item.getOrDefault("education", 0L), (v1, v2) -> v2));
        // Six counters, one per output class. Each put stores the counter's new value, so the map
        // holds the current totals. When several highest-degree rows exist for one person, the
        // last one in the stream is kept.
        AtomicInteger num1 = new AtomicInteger(0);
        AtomicInteger num2 = new AtomicInteger(0);
        AtomicInteger num3 = new AtomicInteger(0);
        AtomicInteger num4 = new AtomicInteger(0);
        AtomicInteger num5 = new AtomicInteger(0);
        AtomicInteger num6 = new AtomicInteger(0);
        Map<String, Integer> dataMap = Maps.newHashMap();
        perIds.forEach(perId -> {
            long educationId = educationInfo.getOrDefault(perId, 0L);
            // The four specific degrees are compared by exact id first. Only ids that match none
            // of them reach the below-diploma group test, and only after that the OTHER check.
            if (educationId == EducationEnum.DIPLOMA.getId()) {
                dataMap.put(EducationEnum.DIPLOMA.getDesc(), num1.addAndGet(1));
            } else if (educationId == EducationEnum.BACHELOR.getId()) {
                dataMap.put(EducationEnum.BACHELOR.getDesc(), num2.addAndGet(1));
            } else if (educationId == EducationEnum.MASTER.getId()) {
                dataMap.put(EducationEnum.MASTER.getDesc(), num3.addAndGet(1));
            } else if (educationId == EducationEnum.DOCTOR.getId()) {
                dataMap.put(EducationEnum.DOCTOR.getDesc(), num4.addAndGet(1));
            } else if (EducationEnum.equalsDiplomaBelow(educationId)) {
                dataMap.put(EducationEnum.DIPLOMA_BELOW.getDesc(), num5.addAndGet(1));
                // 匹配其他学历或者没有学历id的数据
            } else if(educationId == EducationEnum.OTHER.getId() || educationId == 0) {
                dataMap.put(EducationEnum.OTHER.getDesc(), num6.addAndGet(1));
            }
        });
        // Ids matching no branch are not counted, so the slice totals can be lower than the number
        // of persons.
        return dataMap;
    }
}
