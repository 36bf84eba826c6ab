/*
 * Portal grid plugin for the talent analysis page that keeps its permission state and query
 * results in the page cache. The first ADD_CLIENT_CALL_BACK callback stores the page, pool and
 * talent view flags through getViewPermCache. If the page may be viewed, it then runs preData,
 * which stores permitted orgs plus pool, employee, person and reserve-talent ids for the selected
 * org. Before menu clicks, F7 selection, field changes, grid refreshes and closed dialogs,
 * checkPermissionChanged compares live permission checks with those cached values, and on a
 * difference the action stops and a confirm dialog is shown. Refreshes and closed dialogs rebuild
 * the caches through preData.
 */
package kd.tdc.talp.formplugin.web.analysis;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.PermissionApplicationService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

/**
 * 人才视图插件
 */
public class TalentAnalysisPlugin extends GridContainerPlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(TalentAnalysisPlugin.class);
    /**
     * Registered in beforeBindData and matched in clientCallBack; both places use this constant,
     * so the name must stay the same for the first data load to happen.
     */
    private static final String ADD_CLIENT_CALL_BACK = "addClientCallBack";

    @Override
    public void afterCreateNewData(EventObject e) {
        // The org field defaults to getOrgId's choice: the request's current org if the user holds
        // permission on it, otherwise the first permitted org, otherwise 0.
        super.afterCreateNewData(e);
        // 当前组织
        getModel().setValue("org", getOrgId());
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers this plugin as the F7 listener, so beforeF7Select can limit the talentpool
        // picker to permitted pools.
        BasedataEdit talentPool = getView().getControl("talentpool");
        talentPool.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The callback added here comes back through clientCallBack, which runs the permission
        // check and the first preData.
        super.beforeBindData(e);
        // 添加自定义事件
        getView().addClientCallBack(ADD_CLIENT_CALL_BACK);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        if (ADD_CLIENT_CALL_BACK.equals(name)) {
            // The floating menu panel follows the page view flag, and preData runs only when that
            // flag is true, so without page permission no pool or talent data is cached.
            boolean isViewPermItem = getViewPermCache();
            getView().setVisible(isViewPermItem, "floatmenupanelap");
            if (isViewPermItem) {
                // 初始化
                preData();
            }
        }
        // A showAllCardForm callback opens the full card form with the configured card map and
        // does not read the permission caches.
        if ("showAllCardForm".equals(name)) {
            showAllCardForm(getAllCardConfigMap(), true);
        }
    }

    /**
     * 查询当前用户是否有页面查看权限
     *
     * @return : boolean 是否有查看权限
     */
    private boolean getViewPermCache() {
        // An empty isViewPermItem entry means nothing has been cached yet. Then all three flags
        // are queried and stored as "true"/"false" strings. Later calls return the cached page
        // flag without querying again; live changes are detected only by checkPermissionChanged.
        IPageCache pageCache = getPageCache();
        String viewPermCache = pageCache.get("isViewPermItem");
        if (HRStringUtils.isEmpty(viewPermCache)) {
            // 查询当前用户是否有页面查看权限
            boolean isViewPermItem = this.checkViewPermission("talp_talentanalysis");
            // 查询当前用户是否有人才池查看权限
            boolean hasPoolViewPerm = this.checkViewPermission("tdcs_talentpool");
            // 查询当前用户是否有人才查看权限
            boolean hasTalentViewPerm = this.checkViewPermission("tdcs_reservetalent");
            // The pool and talent flags are stored here only as the baseline that
            // checkPermissionChanged compares against.
            pageCache.put("isViewPermItem", Boolean.toString(isViewPermItem));
            pageCache.put("hasPoolViewPerm", Boolean.toString(hasPoolViewPerm));
            pageCache.put("hasTalentViewPerm", Boolean.toString(hasTalentViewPerm));
            return isViewPermItem;
        } else {
            return Boolean.parseBoolean(viewPermCache);
        }
    }

    /**
     * 初始化缓存数据
     */
    private void preData() {
        IPageCache pageCache = getPageCache();
        // 当前人
        long currUserId = RequestContext.get().getCurrUserId();
        // The org permission result becomes the baseline for checks 4 and 5 in
        // checkPermissionChanged; hasAllOrgPerm is stored in its Boolean string form.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId, "34", "3=0WAUGB+EOW", "talp_talentanalysis", "47150e89000000ac", true);
        pageCache.put("hasAllOrgPerm", Boolean.toString(hasPermOrgResult.hasAllOrgPerm()));
        // 当前用于有权限的组织
        pageCache.put("orgIds", SerializationUtils.serializeToBase64(hasPermOrgResult.getHasPermOrgs()));

        DynamicObject dy = (DynamicObject) getModel().getValue("org");
        if (Objects.isNull(dy)) {
            // With no org selected, the pool, talent and id caches are emptied.
            for (String key : new String[]{"poolIds", "data", "empIds", "perIds", "reserveTalentIds"}) {
                pageCache.remove(key);
            }
            return;
        }
        // From here on every query is scoped to the selected org's id.
        long orgId = dy.getLong("id");
        boolean hasPoolViewPerm = this.checkViewPermission("tdcs_talentpool");
        // Stays empty when the user lacks pool view permission, and that empty list is still
        // cached under poolIds.
        List<Long> poolIds = Lists.newArrayList();
        // Each row of this multi-select collection holds the chosen pool under fbasedataid; an
        // empty collection means no pools were picked.
        MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection) getModel().getDataEntity().get("talentpool");
        if (hasPoolViewPerm) {
            // 有查看人才池权限 则查询有权限的人才池
            if (CollectionUtils.isEmpty(collection)) {
                // 未选人才池 获取有权限的人才池ids
                QFilter dataRuleFilter = PermissionApplicationService.getDataRule("3=0WAUGB+EOW",
                        "tdcs_talentpool", "47150e89000000ac");
                poolIds = TalentPoolQueryHelper.queryPoolIdsByDataRuleFilter(orgId, dataRuleFilter);
            } else {
                // 选择了人才池则使用用户已选人才池
                poolIds = collection.stream().map(item -> item.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            }
        }
        pageCache.put("poolIds", SerializationUtils.serializeToBase64(poolIds));
        // 查询当前用户是否有人才查看权限
        boolean hasTalentViewPerm = this.checkViewPermission("tdcs_reservetalent");
        List<Long> empIds = Lists.newArrayList();
        List<Long> perIds = Lists.newArrayList();
        List<Long> reserveTalentIds = Lists.newArrayList();
        // 有查看人才权限才需要查数据
        if (hasPoolViewPerm && hasTalentViewPerm) {
            QFilter dataRuleFilter = PermissionApplicationService.getDataRule("3=0WAUGB+EOW",
                    "tdcs_reservetalent", "47150e89000000ac");
            DynamicObject[] reserveTalents;
            // Without a pool selection an empty pool list is passed, so only the org and the data
            // rule restrict the rows. With a selection, the poolIds gathered above are passed.
            if (CollectionUtils.isEmpty(collection)) {
                // 未选择则查询所有有权限的数据
                reserveTalents = TalentPoolQueryHelper.queryReserveTalentByDataRuleQFilter("id,employee,person", orgId, Lists.newArrayList(), dataRuleFilter);
            } else {
                // 有选择人才池，则仅查询所选人才池的数据
                reserveTalents = TalentPoolQueryHelper.queryReserveTalentByDataRuleQFilter("id,employee,person", orgId, poolIds, dataRuleFilter);
            }
            // The "data" key is written only when rows are found and removed otherwise. The three
            // id lists are built from the same rows in the same order.
            pageCache.remove("data");
            if (HRArrayUtils.isNotEmpty(reserveTalents)) {
                pageCache.put("data", SerializationUtils.serializeToBase64(reserveTalents));
                empIds = Arrays.stream(reserveTalents).map(e -> e.getLong("employee")).collect(Collectors.toList());
                perIds = Arrays.stream(reserveTalents).map(e -> e.getLong("person")).collect(Collectors.toList());
                reserveTalentIds = Arrays.stream(reserveTalents).map(e -> e.getLong("id")).collect(Collectors.toList());
            }
        }
        // The three id lists are written on every path past the org check, as empty lists when
        // talent permission is missing or no rows matched.
        pageCache.put("empIds", SerializationUtils.serializeToBase64(empIds));
        pageCache.put("perIds", SerializationUtils.serializeToBase64(perIds));
        pageCache.put("reserveTalentIds", SerializationUtils.serializeToBase64(reserveTalentIds));
    }

    /**
     * 查询当前用户是否有查看权限
     *
     * @param fromId : 需要校验实体的标识
     * @return : boolean 是否有查看权限
     */
    private boolean checkViewPermission(String fromId) {
        // Queries the permission service on every call and caches nothing, which lets
        // checkPermissionChanged compare live results with the page cache.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "3=0WAUGB+EOW", fromId, "47150e89000000ac");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Every menu click is stopped while permissions differ from the cached baseline.
        if (this.checkPermissionChanged()) {
            // 若权限发生变化则弹出提示窗并中止后续操作
            showPermissionChangedView();
            return;
        }
        Map<String, Object> paramMap = evt.getParamsMap();
        String key = evt.getItemKey();
        if ("addCard".equals(key)) { // 添加视图项
            // The click's layout value is kept in the page cache before the add-card form opens; a
            // missing value leaves any earlier entry in place.
            if (paramMap.get("layout") != null) {
                getPageCache().put("layout", paramMap.get("layout").toString());
            }
            showNewCardTypeForm(null);
        } else if ("editEnd".equals(key)) {
            // Ends editing as a user scheme, passing the layout from the click parameters.
            editEnd(SchemeType.UserScheme, (String) paramMap.get("layout"), null);
        } else if ("refresh".equals(key)) {
            clickFreshGridContainer();
        } else {
            super.itemClick(evt);
        }
    }

    /**
     * 打开向视图中添加视图项的表单
     */
    public void showNewCardTypeForm(String cardTypeIndex) {
        // Opens as a modal. Closing it arrives at closedCallBack with the CallBack_showAddCardForm
        // id. A null or empty cardTypeIndex, as itemClick passes, sends no event_rtn_addcard
        // parameter.
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_card_custom_config");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // 设置表单关闭回调
        fsp.setCloseCallBack(new CloseCallBack(this, "CallBack_showAddCardForm"));
        if (StringUtils.isNotEmpty(cardTypeIndex)) {
            fsp.setCustomParam("event_rtn_addcard", cardTypeIndex);
        }
        fsp.setCustomParam("appNumber", "talp");
        this.getView().showForm(fsp);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // 选择了哪个字段
        String fieldName = event.getProperty().getName();
        // Cancelling does not return here, so for the talentpool field the filter below is still
        // added to the picker.
        if (checkPermissionChanged()) {
            // 若权限发生变化则弹出提示窗并中止后续操作
            showPermissionChangedView();
            event.setCancel(true);
        }
        // 添加有权限限制的人才池选择事件
        if ("talentpool".equals(fieldName)) {
            // The picker is limited to the ids the pool data rule allows under the selected org.
            // With no pool permission or no org, the id = 0 filter below is applied instead.
            boolean hasPoolViewPerm = this.checkViewPermission("tdcs_talentpool");
            ListShowParameter lsp = (ListShowParameter) event.getFormShowParameter();
            if (hasPoolViewPerm) {
                QFilter dataRuleFilter = PermissionApplicationService.getDataRule("3=0WAUGB+EOW",
                        "tdcs_talentpool", "47150e89000000ac");
                DynamicObject dy = (DynamicObject) getModel().getValue("org");
                if (!Objects.isNull(dy)) {
                    long orgId = dy.getLong("id");
                    // 获取有权限的人才池ids
                    List<Long> poolIds = TalentPoolQueryHelper.queryPoolIdsByDataRuleFilter(orgId, dataRuleFilter);
                    lsp.getListFilterParameter().getQFilters().add(new QFilter("id", "in", poolIds));
                    return;
                }
            }
            // 无权限或未选组织时不显示任何人才池
            lsp.getListFilterParameter().getQFilters().add(new QFilter("id", "=", 0L));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // When permissions changed, the dialog is shown and the return skips the refresh, so the
        // caches keep their old values.
        if (checkPermissionChanged()) {
            // 若权限发生变化则弹出提示窗并中止后续操作
            showPermissionChangedView();
            return;
        }
        String name = args.getProperty().getName();
        // Clearing talentpool before the refresh means preData sees an empty selection and uses
        // all permitted pools of the new org.
        if ("org".equals(name)) {
            // 清空已选的人才池
            getModel().setValue("talentpool", null);
            // 变更后刷新视图
            clickFreshGridContainer();
        }
        if ("talentpool".equals(name)) {
            // 变更后刷新视图
            clickFreshGridContainer();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only refresh_grid_donothing is cancelled, and only when permissions changed; no dialog
        // is shown on this path, and other operations pass through.
        if ("refresh_grid_donothing".equals(operateKey) && checkPermissionChanged()) {
            args.setCancel(true);
        }
    }

    /**
     * 弹窗提示并于确认刷新
     */
    private void showPermissionChangedView() {
        // The confirm dialog offers only OK and reports back under the id refresh_grid.
        getView().showConfirm(
                ResManager.loadKDString("您的数据权限已发生变更，无法继续操作。请重新打开页面。",
                        "APPWorkBenchPlugin_0", "tdc-talp-formplugin"),
                MessageBoxOptions.OK, ConfirmTypes.Default,
                new ConfirmCallBackListener("refresh_grid"));
    }

    @Override
    public void clickFreshGridContainer() {
        // On a permission change the grid is not refreshed. Otherwise the base refresh runs first
        // and preData then rebuilds the caches for the current org and pool selection.
        if (checkPermissionChanged()) {
            // 若权限发生变化则弹出提示窗并中止后续操作
            showPermissionChangedView();
        } else {
            super.clickFreshGridContainer();
            preData();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // preData runs before the base closed handling, so the caches already reflect the current
        // org and pools when that handling runs.
        if (this.checkPermissionChanged()) {
            showPermissionChangedView();
        } else {
            preData();
            super.closedCallBack(e);
        }
    }

    /**
     * 对比权限变化：
     * 1 页面查看权限
     * 2 人才池查看权限
     * 3 人才查看权限
     * 4 所有组织权限
     * 5 有权限的组织ids（非所有组织权限时）
     *
     * @return : 权限是否发生变化
     */
    private boolean checkPermissionChanged() {
        // Returns true as soon as any check differs, in the order listed above. Missing page
        // permission counts as a change whatever the cache holds.
        IPageCache pageCache = getPageCache();
        // 1 查询当前用户是否有页面查看权限
        boolean isViewPermItem = this.checkViewPermission("talp_talentanalysis");
        if (!isViewPermItem) {
            // 无权限
            return true;
        }
        // 2 查询当前用户是否有人才池查看权限
        boolean hasPoolViewPerm = this.checkViewPermission("tdcs_talentpool");
        String hasPoolViewPermCache = pageCache.get("hasPoolViewPerm");
        // An empty cached flag, before getViewPermCache has run, skips the comparison. For
        // example, cached "true" with a live false returns true.
        if (HRStringUtils.isNotEmpty(hasPoolViewPermCache)
                && hasPoolViewPerm != Boolean.parseBoolean(hasPoolViewPermCache)) {
            // 人才池查看权限发生变化
            return true;
        }
        // 3 查询当前用户是否有人才查看权限
        boolean hasTalentViewPerm = this.checkViewPermission("tdcs_reservetalent");
        String hasTalentViewPermCache = pageCache.get("hasTalentViewPerm");
        if (HRStringUtils.isNotEmpty(hasTalentViewPermCache)
                && hasTalentViewPerm != Boolean.parseBoolean(hasTalentViewPermCache)) {
            // 人才查看权限发生变化
            return true;
        }
        // 4 查询当前用户有权限组织
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "34", "3=0WAUGB+EOW", "talp_talentanalysis", "47150e89000000ac", true);
        // 是否有全部组织权限
        boolean currHasAllOrgPerm = hasPermOrgResult.hasAllOrgPerm();
        String hasAllOrgPermStr = pageCache.get("hasAllOrgPerm");
        // hasAllOrgPerm is written only by preData, so before the first preData no org comparison
        // is made and the result is false.
        if (Objects.isNull(hasAllOrgPermStr)) {
            // 存储中没有所有权限的缓存，则第一次进入页面，无需校验
            return false;
        }
        if (hasAllOrgPermStr.equals(Boolean.toString(currHasAllOrgPerm))) {
            // 当前是否有所有权限 和 页面记录一致
            // 5 查询当前用户 有权限组织列表是否发生变化
            List<Long> currHasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
            // When the user had all-org permission before and still has it, the org lists are not
            // compared.
            if (!currHasAllOrgPerm) {
                // 没有所有权限 则进行组织列表校验
                String orgIdsStr = pageCache.get("orgIds");
                List<Long> cacheHasPermOrgIds = HRStringUtils.isEmpty(orgIdsStr) ?
                        Lists.newArrayList() : SerializationUtils.deSerializeFromBase64(orgIdsStr);
                // The lists are compared as sets when their sizes match. Cached [1,2] against live
                // [2,3] finds 1 missing and returns true, while [2,1] against [1,2] returns false.
                // A size difference alone means a change.
                if (currHasPermOrgIds.size() == cacheHasPermOrgIds.size()) {
                    // 获取没有交集的组织列表
                    boolean isChange0 = cacheHasPermOrgIds.stream().anyMatch(item -> !currHasPermOrgIds.contains(item));
                    boolean isChange1 = currHasPermOrgIds.stream().anyMatch(item -> !cacheHasPermOrgIds.contains(item));
                    // 校验相互包含关系，若变动则有权限组织变动
                    return isChange0 || isChange1;
                }
                // 有权限组织列表长度与页面记录不一致，有权限组织变动
                return true;
            }
            return false;
        } else {
            // 发生变化
            return true;
        }
    }

    /**
     * Uses the same permission query as preData. Example: with permitted orgs [5,7], current org 7
     * returns 7, current org 9 returns 5, and an empty list returns 0.
     */
    private long getOrgId() {
        // 当前人
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId, "34", "3=0WAUGB+EOW", "talp_talentanalysis", "47150e89000000ac", true);
        long currOrgId = RequestContext.get().getOrgId();
        LOG.info("getOrgId#currOrgId:{}", currOrgId);
        List<Long> hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
        // 获取有权限的组织
        if (!CollectionUtils.isEmpty(hasPermOrgIds)
                && hasPermOrgIds.stream().anyMatch(orgId -> orgId.equals(currOrgId))) {
            return currOrgId;
        }
        if (!CollectionUtils.isEmpty(hasPermOrgIds)) {
            return hasPermOrgIds.get(0);
        }
        return 0L;
    }
}
