// Stand-in for the vendor library's devmgr.api.symbol.VolumeCopyPriority: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeCopyPriority {
    priority0, priority1, priority2, priority3, priority4
}
