// Stand-in for the vendor library's devmgr.api.model.ContainerMessageTypes: only the members this project calls.
package devmgr.api.model;

public enum ContainerMessageTypes {
    upgradeDownload,
    reload,
    getVersions
}
