// Stand-in for the host form platform (kd.bos): a basedata field; opening its picker fires beforeF7Select and lists the target rows that pass.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user opens the picker; returns the rows it lists, or null when cancelled. */
    public List<DynamicObject> openF7() {
        String entity = getView().getModel().getDataEntity().getEntityName();
        String target = Metadata.refTarget(entity, getKey());
        if (target == null) {
            target = Metadata.mulRefTarget(entity, getKey());
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(target);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, parameter);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        filters.addAll(parameter.getListFilterParameter().getQFilters());
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.query(target, filters.toArray(new QFilter[0]))) {
            rows.add(row);
        }
        return rows;
    }
}
