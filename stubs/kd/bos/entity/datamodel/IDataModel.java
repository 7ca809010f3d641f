// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    void setDataChanged(boolean dataChanged);
}
