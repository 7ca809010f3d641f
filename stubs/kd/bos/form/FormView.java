// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.chart.Chart;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

/**
 * An open form: its model, controls and plug-ins. It keeps what it was told (tips, visibility,
 * forms shown, and for a report its query, columns and rows) so that the runner and tests can read it.
 */
public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final FormConfig config;
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final ReportQueryParam queryParam = new ReportQueryParam();
    private final List<String> tips = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<FormShowParameter, FormView> shownForms = new LinkedHashMap<>();
    private List<ReportColumn> reportColumns = new ArrayList<>();
    private DataSet reportData;

    private FormView(FormShowParameter formShowParameter, FormConfig config) {
        this.formShowParameter = formShowParameter;
        this.config = config;
        this.model = new FormDataModel(config.getControls(), this::firePropertyChanged);
        config.getControls().forEach((key, type) -> controls.put(key, createControl(key, type)));
    }

    /**
     * Opens the form as the host does: the plug-ins register their listeners, then fill the new data.
     */
    public static FormView open(FormShowParameter parameter) {
        FormConfig config = FormMetadataCache.getFormConfig(parameter.getFormId());
        if (parameter.getAppId() == null) {
            parameter.setAppId(config.getAppId());
        }
        FormView view = new FormView(parameter, config);
        for (String plugin : config.getPlugins()) {
            view.plugins.add((AbstractFormPlugin) newInstance(plugin));
        }
        view.plugins.forEach(plugin -> plugin.setView(view));
        view.plugins.forEach(plugin -> plugin.registerListener(new EventObject(view)));
        view.plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view)));
        return view;
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Control createControl(String key, String type) {
        switch (type) {
            case "Tab":
                return new Tab(key);
            case "BasedataEdit":
                return new BasedataEdit(key);
            case "ComboEdit":
                return new ComboEdit(key);
            case "Chart":
                return new Chart(key);
            case "BillList":
                return new BillList(key, config.getEntityTypeId(), config.getListFields());
            default:
                return new Control(key);
        }
    }

    private void firePropertyChanged(PropertyChangedArgs e) {
        plugins.forEach(plugin -> plugin.propertyChanged(e));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // The delay is dropped here and only the message is kept, while the platform uses it as
        // how long the tip stays on screen.
        tips.add(message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /**
     * Keeps the parameter; a form whose metadata is on the class path is opened with its plug-ins.
     * A form shown in a container takes the place of the one shown there before.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        String targetKey = parameter.getOpenStyle().getTargetKey();
        shownForms.keySet().removeIf(shown -> targetKey != null && targetKey.equals(shown.getOpenStyle().getTargetKey()));
        shownForms.put(parameter, FormMetadataCache.getFormConfig(parameter.getFormId()) == null ? null : open(parameter));
    }

    public FormConfig getConfig() {
        return config;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public List<String> getTips() {
        return tips;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public Map<FormShowParameter, FormView> getShownForms() {
        return shownForms;
    }

    public List<ReportColumn> getReportColumns() {
        return reportColumns;
    }

    public DataSet getReportData() {
        return reportData;
    }

    public void setReportData(List<ReportColumn> reportColumns, DataSet reportData) {
        this.reportColumns = reportColumns;
        this.reportData = reportData;
    }
}
