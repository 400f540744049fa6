// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeMemberRefType: only the members this project calls.
package devmgr.api.symbol;

public enum ConcatVolumeMemberRefType {
    label, volref
}
