// Stand-in for the vendor library's devmgr.api.model.ReloadSoftwareStatus: only the members this project calls.
package devmgr.api.model;

public enum ReloadSoftwareStatus {
    __UNDEFINED
}
