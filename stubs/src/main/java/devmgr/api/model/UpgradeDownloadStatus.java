// Stand-in for the vendor library's devmgr.api.model.UpgradeDownloadStatus: only the members this project calls.
package devmgr.api.model;

public enum UpgradeDownloadStatus {
    __UNDEFINED
}
