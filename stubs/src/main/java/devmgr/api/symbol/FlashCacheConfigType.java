// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheConfigType: only the members this project calls.
package devmgr.api.symbol;

public enum FlashCacheConfigType {
    __UNDEFINED
}
