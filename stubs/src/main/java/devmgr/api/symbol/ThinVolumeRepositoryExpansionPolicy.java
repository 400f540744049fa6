// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeRepositoryExpansionPolicy: only the members this project calls.
package devmgr.api.symbol;

/**
 * Three policy constants.
 */
public enum ThinVolumeRepositoryExpansionPolicy {
    unknown, manual, automatic
}
