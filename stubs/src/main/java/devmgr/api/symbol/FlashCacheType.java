// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheType: only the members this project calls.
package devmgr.api.symbol;

public enum FlashCacheType {
    readOnlyCache
}
