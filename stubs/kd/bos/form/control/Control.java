// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form.control;

public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
