// Stand-in for the vendor library's devmgr.api.symbol.VolumeCopyStatus: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeCopyStatus {
    pending, inProgress, complete, halted, failed
}
