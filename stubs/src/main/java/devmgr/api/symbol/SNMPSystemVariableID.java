// Stand-in for the vendor library's devmgr.api.symbol.SNMPSystemVariableID: only the members this project calls.
package devmgr.api.symbol;

public enum SNMPSystemVariableID {
    sysname, syslocation, syscontact
}
