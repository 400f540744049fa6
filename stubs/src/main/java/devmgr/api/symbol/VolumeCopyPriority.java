// Stand-in for the vendor library's devmgr.api.symbol.VolumeCopyPriority: only the members this project calls.
package devmgr.api.symbol;

public enum VolumeCopyPriority {
    priority1
}
