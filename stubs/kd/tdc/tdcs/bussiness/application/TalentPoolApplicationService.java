// Replacement of the sibling module (kd.tdc.tdcs): show parameters of the tdcs panels embedded in the bills.
package kd.tdc.tdcs.bussiness.application;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class TalentPoolApplicationService {

    public static final String TALENT_POOL_INFO_FORM = "tdcs_talentpoolinfo";
    public static final String PERSON_INFO_FORM = "tdcs_personinfo";
    public static final String RECOMMEND_INFO_FORM = "tdcs_recommendinfo";
    public static final String IN_POOL_INFO_FORM = "tdcs_inpoolinfo";
    public static final String OUT_POOL_INFO_FORM = "tdcs_outpoolinfo";

    public static FormShowParameter buildTalentPoolInfoFSP(String containerKey, Object talentPoolId) {
        FormShowParameter fsp = inContainer(TALENT_POOL_INFO_FORM, containerKey);
        fsp.setCustomParam("talentpool", talentPoolId);
        return fsp;
    }

    public static FormShowParameter buildPersonInfoFSP(String containerKey, long employeeId, long personId, String parentPageId) {
        FormShowParameter fsp = inContainer(PERSON_INFO_FORM, containerKey);
        fsp.setCustomParam("employee", employeeId);
        fsp.setCustomParam("person", personId);
        fsp.setCustomParam("parentPageId", parentPageId);
        return fsp;
    }

    public static FormShowParameter buildRecommendInfoFSP(String containerKey, Map<String, Object> params) {
        return withParams(inContainer(RECOMMEND_INFO_FORM, containerKey), params);
    }

    public static FormShowParameter buildInPoolInfoFSP(String containerKey, Map<String, Object> params) {
        return withParams(inContainer(IN_POOL_INFO_FORM, containerKey), params);
    }

    public static FormShowParameter buildOutPoolInfoFSP(String containerKey, Map<String, Object> params) {
        return withParams(inContainer(OUT_POOL_INFO_FORM, containerKey), params);
    }

    private static FormShowParameter inContainer(String formId, String containerKey) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey(containerKey);
        return fsp;
    }

    private static FormShowParameter withParams(FormShowParameter fsp, Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                fsp.setCustomParam(entry.getKey(), entry.getValue());
            }
        }
        return fsp;
    }
}
