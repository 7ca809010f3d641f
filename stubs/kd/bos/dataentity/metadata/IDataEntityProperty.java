// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
