// Stand-in for the vendor library's devmgr.api.symbol.DriveDownloadStatus: only the members this project calls.
package devmgr.api.symbol;

public enum DriveDownloadStatus {
    inProgress, okay, pending
}
