// Stand-in for the host form platform (kd.bos): a click on a toolbar or menu item.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;
    private final Map<String, Object> paramsMap = new HashMap<>();

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }
}
