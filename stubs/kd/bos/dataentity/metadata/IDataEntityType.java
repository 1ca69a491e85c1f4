// Stand-in for the host platform: the type of an entity or entry.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
