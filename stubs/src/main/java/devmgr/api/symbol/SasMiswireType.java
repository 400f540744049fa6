// Stand-in for the vendor library's devmgr.api.symbol.SasMiswireType: only the members this project calls.
package devmgr.api.symbol;

public enum SasMiswireType {
    none
}
