// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeCandidateType: only the members this project calls.
package devmgr.api.symbol;

public enum ConcatVolumeCandidateType {
    __UNDEFINED, existingVols, expansion, newVol, unknown
}
