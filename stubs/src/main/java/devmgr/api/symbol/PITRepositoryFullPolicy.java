// Stand-in for the vendor library's devmgr.api.symbol.PITRepositoryFullPolicy: only the members this project calls.
package devmgr.api.symbol;

public enum PITRepositoryFullPolicy {
    purgepit,
    failbasewrites
}
