// Stand-in for the vendor library's devmgr.api.symbol.ProtectionType: only the members this project calls.
package devmgr.api.symbol;

public enum ProtectionType {
    __UNDEFINED,
    type0Protection,
    type1Protection,
    type2Protection,
    type3Protection
}
