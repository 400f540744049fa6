// Stand-in for the vendor library's devmgr.api.symbol.RepositoryFullPolicy: only the members this project calls.
package devmgr.api.symbol;

public enum RepositoryFullPolicy {
    __UNDEFINED,
    failbasewrites
}
