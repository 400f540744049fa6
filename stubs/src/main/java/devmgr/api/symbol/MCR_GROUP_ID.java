// Stand-in for the vendor library's devmgr.api.symbol.MCR_GROUP_ID: only the members this project calls.
package devmgr.api.symbol;

public enum MCR_GROUP_ID {
    appAware,
    groupIdInternal,
    ldapConfiguration
}
