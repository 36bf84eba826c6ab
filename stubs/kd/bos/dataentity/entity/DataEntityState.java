// Stand-in for the host form platform (kd.bos): change flags of a data row and the properties changed by the user.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean bizChanged;
    private boolean dirty;
    private boolean pushChanged;
    private final Set<String> dirtyProperties = new HashSet<>();

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }

    public void setDirty(String property, boolean isDirty) {
        String key = property.toLowerCase(Locale.ROOT);
        if (isDirty) {
            dirtyProperties.add(key);
        } else {
            dirtyProperties.remove(key);
        }
    }

    public boolean isDirty(String property) {
        return dirtyProperties.contains(property.toLowerCase(Locale.ROOT));
    }

    public boolean isDirty() {
        return dirty || !dirtyProperties.isEmpty();
    }

    public boolean isBizChanged() {
        return bizChanged;
    }

    public boolean isPushChanged() {
        return pushChanged;
    }
}
