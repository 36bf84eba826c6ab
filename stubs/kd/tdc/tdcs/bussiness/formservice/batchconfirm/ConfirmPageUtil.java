// Replacement of the sibling module (kd.tdc.tdcs): show parameters of the modal batch/reason confirm pages.
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * The pages close with returnData Map{"iscofirm": Boolean}; reason pages add "details" (the reason).
 */
public class ConfirmPageUtil {

    public static final String BATCH_CONFIRM_FORM = "tdcs_batchconfirm";
    public static final String REASON_CONFIRM_FORM = "tdcs_reasonconfirm";
    public static final String ALL_REASON_CONFIRM_FORM = "tdcs_allreasonconfirm";

    public static FormShowParameter getBatchConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String finalLbl, String excelName, List<Map<String, Object>> exportRows, List<HRExportHeadObject> heads) {
        FormShowParameter fsp = modal(BATCH_CONFIRM_FORM);
        putCounts(fsp, allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportRows, heads);
        fsp.setCustomParam("finalLbl", finalLbl);
        return fsp;
    }

    public static FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String excelName, List<Map<String, Object>> exportRows, List<HRExportHeadObject> heads,
            String reasonName, String finalLbl) {
        FormShowParameter fsp = modal(REASON_CONFIRM_FORM);
        putCounts(fsp, allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportRows, heads);
        fsp.setCustomParam("reasonName", reasonName);
        fsp.setCustomParam("finalLbl", finalLbl);
        return fsp;
    }

    public static FormShowParameter getAllReasonSigConfirmPage(String reasonName, String finalLbl) {
        FormShowParameter fsp = modal(ALL_REASON_CONFIRM_FORM);
        fsp.setCustomParam("reasonName", reasonName);
        fsp.setCustomParam("finalLbl", finalLbl);
        return fsp;
    }

    private static FormShowParameter modal(String formId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        return fsp;
    }

    private static void putCounts(FormShowParameter fsp, String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String excelName, List<Map<String, Object>> exportRows, List<HRExportHeadObject> heads) {
        fsp.setCustomParam("allNumLbl", allNumLbl);
        fsp.setCustomParam("fitNumLbl", fitNumLbl);
        fsp.setCustomParam("fitLbl", fitLbl);
        fsp.setCustomParam("noFitNumLbl", noFitNumLbl);
        fsp.setCustomParam("noFitLbl", noFitLbl);
        fsp.setCustomParam("excelName", excelName);
        fsp.setCustomParam("exportRows", exportRows);
        fsp.setCustomParam("heads", heads);
    }
}
