// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupMemberState: only the members this project calls.
package devmgr.api.symbol;

public enum AsyncMirrorGroupMemberState {
    failed, stopped
}
