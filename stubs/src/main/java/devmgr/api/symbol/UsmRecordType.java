// Stand-in for the vendor library's devmgr.api.symbol.UsmRecordType: only the members this project calls.
package devmgr.api.symbol;

public enum UsmRecordType {
    __UNDEFINED
}
