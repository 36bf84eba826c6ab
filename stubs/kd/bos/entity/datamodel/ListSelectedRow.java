// Stand-in for the host form platform (kd.bos): a selected list row, equal by pk.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.Objects;

public class ListSelectedRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object primaryKeyValue;
    private long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListSelectedRow && Objects.equals(String.valueOf(primaryKeyValue),
                String.valueOf(((ListSelectedRow) other).primaryKeyValue));
    }

    @Override
    public int hashCode() {
        return String.valueOf(primaryKeyValue).hashCode();
    }
}
