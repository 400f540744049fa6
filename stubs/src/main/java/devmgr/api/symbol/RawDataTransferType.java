// Stand-in for the vendor library's devmgr.api.symbol.RawDataTransferType: only the members this project calls.
package devmgr.api.symbol;

public enum RawDataTransferType {
    dbmCheck
}
