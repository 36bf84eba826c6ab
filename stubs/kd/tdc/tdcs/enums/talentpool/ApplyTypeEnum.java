// Replacement of the sibling module (kd.tdc.tdcs): application types of the entry/exit pool bills.
package kd.tdc.tdcs.enums.talentpool;

import kd.bos.dataentity.resource.ResManager;

public enum ApplyTypeEnum {
    IN_POOL_PAGE("1", "入池申请", "ApplyTypeEnum_0"),
    OUT_POOL_PAGE("2", "出池申请", "ApplyTypeEnum_1");

    private final String status;
    private final String desc;
    private final String resId;

    ApplyTypeEnum(String status, String desc, String resId) {
        this.status = status;
        this.desc = desc;
        this.resId = resId;
    }

    public String getStatus() {
        return status;
    }

    /** The display name of the code, or "" for an unknown code. */
    public static String getDescByStatus(String status) {
        for (ApplyTypeEnum value : values()) {
            if (value.status.equals(status)) {
                return ResManager.loadKDString(value.desc, value.resId, "tdc-tdcs-common");
            }
        }
        return "";
    }
}
