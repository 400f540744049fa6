// Stand-in for the vendor library's devmgr.api.symbol.DriveType: only the members this project calls.
package devmgr.api.symbol;

public enum DriveType {
    fibre, sas, sata
}
