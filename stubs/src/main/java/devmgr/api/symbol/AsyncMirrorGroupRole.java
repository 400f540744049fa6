// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupRole: only the members this project calls.
package devmgr.api.symbol;

public enum AsyncMirrorGroupRole {
    primary, secondary
}
