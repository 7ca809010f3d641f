// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;

public class Tab extends Control {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Tab(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }
}
