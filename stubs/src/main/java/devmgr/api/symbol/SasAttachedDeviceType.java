// Stand-in for the vendor library's devmgr.api.symbol.SasAttachedDeviceType: only the members this project calls.
package devmgr.api.symbol;

public enum SasAttachedDeviceType {
    unknown, drive, expander, localController, alternateController
}
