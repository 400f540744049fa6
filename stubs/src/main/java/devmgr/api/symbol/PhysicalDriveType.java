// Stand-in for the vendor library's devmgr.api.symbol.PhysicalDriveType: only the members this project calls.
package devmgr.api.symbol;

public enum PhysicalDriveType {
    all,
    sata,
    sas
}
