// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeReinitializeAction: only the members this project calls.
package devmgr.api.symbol;

/**
 * Single constant, only.
 */
public enum ThinVolumeReinitializeAction {
    only
}
