// Stand-in for the vendor library's devmgr.api.symbol.NVSRAMRegionId: only the members this project calls.
package devmgr.api.symbol;

public enum NVSRAMRegionId {
    userConfigData
}
