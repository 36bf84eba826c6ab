// Replacement of the sibling module (kd.tdc.tdcs): pool status of a reserve talent (tdcs_reservetalent.inpoolstatus).
package kd.tdc.tdcs.enums.talentpool;

public enum InPoolStatusEnum {
    IN_POOL("1"),
    OUT_POOL("2");

    private final String status;

    InPoolStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
