// Stand-in for the vendor library's devmgr.api.model.Named: only the members this project calls.
package devmgr.api.model;

public interface Named {
    String getName();
}
