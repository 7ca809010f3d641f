// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form;

import java.util.List;
import java.util.Map;

/**
 * A form's metadata, read from forms/<id>.json on the class path: its entity type, app, plug-ins,
 * the report's data plug-in, its controls by key with their types, the report's columns and the
 * fields of a bill list.
 */
public class FormConfig {
    private String entityTypeId;
    private String appId;
    private List<String> plugins;
    private String dataPlugin;
    private Map<String, String> controls;
    private String columns;
    private String listFields;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getAppId() {
        return appId;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public String getDataPlugin() {
        return dataPlugin;
    }

    public Map<String, String> getControls() {
        return controls;
    }

    public String getColumns() {
        return columns;
    }

    public String getListFields() {
        return listFields;
    }
}
