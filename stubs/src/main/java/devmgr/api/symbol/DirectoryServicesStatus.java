// Stand-in for the vendor library's devmgr.api.symbol.DirectoryServicesStatus: only the members this project calls.
package devmgr.api.symbol;

public enum DirectoryServicesStatus {
    configChange, error, optimal
}
