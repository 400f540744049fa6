// Stand-in for the vendor library's devmgr.api.symbol.SasExpanderParentType: only the members this project calls.
package devmgr.api.symbol;

public enum SasExpanderParentType {
    controller, esm
}
