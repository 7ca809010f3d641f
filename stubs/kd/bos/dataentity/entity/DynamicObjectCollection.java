// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
