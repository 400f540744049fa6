// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeStatus: only the members this project calls.
package devmgr.api.symbol;

/**
 * Three status constants.
 */
public enum ThinVolumeStatus {
    optimal, failed, full
}
