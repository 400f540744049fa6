// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheStatus: only the members this project calls.
package devmgr.api.symbol;

public enum FlashCacheStatus {
    optimal, suspended
}
