// Stand-in for the host form platform (kd.bos): the data of a shown form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryData(String entryKey);
}
