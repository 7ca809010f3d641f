// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
