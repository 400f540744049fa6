// Stand-in for the vendor library's devmgr.api.symbol.SNMPCommunityPermissions: only the members this project calls.
package devmgr.api.symbol;

public enum SNMPCommunityPermissions {
    readOnly, readWrite, unknown
}
