// Stand-in for the vendor library's devmgr.api.model.Identifiable: only the members this project calls.
package devmgr.api.model;

public interface Identifiable {
    String getId();
}
