// Stand-in for the vendor library's devmgr.api.symbol.DriveMediaType: only the members this project calls.
package devmgr.api.symbol;

public enum DriveMediaType {
    all, ssd, hdd
}
