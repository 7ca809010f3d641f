// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);
}
