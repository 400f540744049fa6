// Stand-in for the vendor library's devmgr.api.symbol.MetadataVolType: only the members this project calls.
package devmgr.api.symbol;

public enum MetadataVolType {
    __UNDEFINED
}
