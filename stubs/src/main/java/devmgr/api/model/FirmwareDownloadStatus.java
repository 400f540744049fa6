// Stand-in for the vendor library's devmgr.api.model.FirmwareDownloadStatus: only the members this project calls.
package devmgr.api.model;

public enum FirmwareDownloadStatus {
    started,
    informational,
    error,
    transfer_success,
    activate_success
}
