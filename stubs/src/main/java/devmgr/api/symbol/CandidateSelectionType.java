// Stand-in for the vendor library's devmgr.api.symbol.CandidateSelectionType: only the members this project calls.
package devmgr.api.symbol;

public enum CandidateSelectionType {
    freeExtent, manual
}
