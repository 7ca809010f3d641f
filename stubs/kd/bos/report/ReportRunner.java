// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.report;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.report.plugin.AbstractReportListDataPlugin;

/**
 * Plays the host's part for one report: reads a JSON input (the form, the login, the store rows by
 * entity and the steps), opens the form, plays each step and prints what a user sees after it.
 */
public class ReportRunner {

    public static void main(String[] args) throws IOException {
        run(JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject(), System.out);
    }

    public static void run(JsonObject input, PrintStream out) {
        JsonObject login = input.getAsJsonObject("login");
        List<Long> permOrgs = new ArrayList<>();
        login.getAsJsonArray("permOrgs").forEach(org -> permOrgs.add(org.getAsLong()));
        RequestContext.set(new RequestContext(login.get("user").getAsLong(), login.get("org").getAsLong(),
                login.has("admin") && login.get("admin").getAsBoolean(), login.has("superUser") && login.get("superUser").getAsBoolean(), permOrgs));
        DataStore.clear();
        input.getAsJsonObject("store").entrySet().forEach(entity -> DataStore.put(entity.getKey(), rows(entity.getValue())));
        FormView view = open(input.get("form").getAsString());
        out.println("== open " + input.get("form").getAsString());
        String state = print(view, out, "");
        for (JsonElement element : input.getAsJsonArray("steps")) {
            JsonObject step = element.getAsJsonObject();
            out.println("== " + step);
            if (step.has("set")) {
                view.getModel().setValue(step.get("set").getAsString(), value(step.get("value")));
            } else if (step.has("query")) {
                query(view);
            } else if (step.has("f7")) {
                BeforeF7SelectEvent e = f7(view, step.get("f7").getAsString());
                ListShowParameter list = (ListShowParameter) e.getFormShowParameter();
                out.println(e.isCancel() ? "F7 cancelled" : "F7 filter: " + list.getListFilterParameter().getFilter() + "; params: " + list.getCustomParams());
            } else if (step.has("click")) {
                click(view, step.get("click").getAsString());
            } else if (step.has("store")) {
                DataStore.put(step.get("store").getAsString(), rows(step.get("rows")));
            } else if (step.has("close")) {
                close(view, step.get("close").getAsString());
            }
            state = print(view, out, state);
        }
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.open(parameter);
    }

    /**
     * The report's query: verifyQuery, then the data plug-in's rows, the columns of the form's
     * metadata, setSortAndFilter and afterCreateColumn.
     */
    public static boolean query(FormView view) {
        AbstractReportFormPlugin plugin = (AbstractReportFormPlugin) view.getPlugins().get(0);
        if (!plugin.verifyQuery(view.getQueryParam())) {
            return false;
        }
        AbstractReportListDataPlugin dataPlugin = (AbstractReportListDataPlugin) FormView.newInstance(view.getConfig().getDataPlugin());
        DataSet data = dataPlugin.query(view.getQueryParam(), null);
        List<ReportColumn> columns = new ArrayList<>();
        List<SortAndFilterEvent> sortAndFilters = new ArrayList<>();
        for (String field : view.getConfig().getColumns().split(",")) {
            columns.add(new ReportColumn(field));
            sortAndFilters.add(new SortAndFilterEvent(field));
        }
        view.setReportData(columns, data);
        plugin.setSortAndFilter(sortAndFilters);
        plugin.afterCreateColumn(new CreateColumnEvent(view, new ArrayList<AbstractReportColumn>(columns)));
        return true;
    }

    public static BeforeF7SelectEvent f7(FormView view, String field) {
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(view, () -> field, new ListShowParameter());
        ((BasedataEdit) view.getControl(field)).fireBeforeF7Select(e);
        return e;
    }

    public static void click(FormView view, String itemKey) {
        view.getPlugins().forEach(plugin -> plugin.itemClick(new ItemClickEvent(view, itemKey, itemKey)));
    }

    /**
     * Closes the form shown with that id and calls back the plug-in that asked for it.
     */
    public static void close(FormView view, String formId) {
        for (FormShowParameter parameter : new ArrayList<>(view.getShownForms().keySet())) {
            if (formId.equals(parameter.getFormId())) {
                view.getShownForms().remove(parameter);
                CloseCallBack callBack = parameter.getCloseCallBack();
                if (callBack != null) {
                    ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId()));
                }
            }
        }
    }

    /**
     * Prints and forgets the tips, then what the user sees when it differs from the last state
     * printed; returns that state.
     */
    private static String print(FormView view, PrintStream out, String last) {
        view.getTips().forEach(tip -> out.println("tip: " + tip));
        view.getTips().clear();
        String state = state(view);
        if (!state.equals(last)) {
            out.print(state);
        }
        return state;
    }

    /**
     * The visible grid columns and rows, the chart combo and chart, and the forms shown with their lists.
     */
    public static String state(FormView view) {
        StringBuilder sb = new StringBuilder();
        if (view.getReportData() != null && view.isVisible("flexpanelap1")) {
            StringJoiner header = new StringJoiner(" | ", "grid: ", "\n");
            view.getReportColumns().stream().filter(column -> !column.isHide()).forEach(column -> header.add(column.getFieldKey()));
            sb.append(header);
            for (Row row : view.getReportData()) {
                StringJoiner line = new StringJoiner(" | ", "  ", "\n");
                view.getReportColumns().stream().filter(column -> !column.isHide()).forEach(column -> line.add(text(row.get(column.getFieldKey()))));
                sb.append(line);
            }
        }
        ComboEdit chartSelect = view.getControl("chartselect");
        Chart chart = view.getControl("chartpanel");
        if (chartSelect != null && view.isVisible("chartselect") && !chartSelect.getComboItems().isEmpty()) {
            StringJoiner items = new StringJoiner(", ", "charts: ", "; selected " + view.getModel().getValue("chartselect") + "\n");
            for (ComboItem item : chartSelect.getComboItems()) {
                items.add(item.getValue() + "=" + item.getCaption());
            }
            sb.append(items);
        }
        if (chart != null && view.isVisible("chartpanel") && chart.getName() != null) {
            sb.append("chart ").append(chart.getName()).append(": x ").append(String.join(" / ", text(chart.getXAxisData())).replace('\n', ' ')).append('\n');
            new TreeMap<>(chart.getSeries()).forEach((name, data) -> sb.append("  ").append(name).append(": ").append(String.join(" / ", text(data))).append('\n'));
        }
        view.getShownForms().forEach((parameter, form) -> {
            sb.append("form ").append(parameter.getFormId()).append(' ').append(parameter.getOpenStyle().getShowType())
                    .append(parameter.getOpenStyle().getTargetKey() == null ? "" : " in " + parameter.getOpenStyle().getTargetKey()).append('\n');
            BillList list = form == null ? null : form.getControl("billlistap");
            if (list != null) {
                sb.append("  list: ").append(list.getListFields().replace(",", " | ")).append('\n');
                for (DynamicObject bill : list.getRows()) {
                    StringJoiner line = new StringJoiner(" | ", "    ", "\n");
                    for (String field : list.getListFields().split(",")) {
                        line.add(text(bill.get(field)));
                    }
                    sb.append(line);
                }
            }
        });
        return sb.toString();
    }

    private static String[] text(Object[] values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = text(values[i]);
        }
        return texts;
    }

    private static String text(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : String.valueOf(value);
    }

    private static List<Map<String, Object>> rows(JsonElement rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        rows.getAsJsonArray().forEach(row -> {
            Map<String, Object> map = new LinkedHashMap<>();
            row.getAsJsonObject().entrySet().forEach(field -> map.put(field.getKey(), value(field.getValue())));
            list.add(map);
        });
        return list;
    }

    /**
     * A JSON value as the host holds it: whole numbers as Long (every digit kept), others as
     * BigDecimal, "yyyy-MM-dd" text as a Date, arrays as Object[].
     */
    public static Object value(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> values = new ArrayList<>();
            element.getAsJsonArray().forEach(item -> values.add(value(item)));
            return values.toArray();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        String text = primitive.getAsString();
        try {
            return text.matches("\\d{4}-\\d{2}-\\d{2}") ? new SimpleDateFormat("yyyy-MM-dd").parse(text) : text;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
