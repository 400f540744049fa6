// Stand-in for the vendor library's devmgr.api.symbol.FibreChannelRemoteMirroringState: only the members this project calls.
package devmgr.api.symbol;

public enum FibreChannelRemoteMirroringState {
    __UNDEFINED
}
