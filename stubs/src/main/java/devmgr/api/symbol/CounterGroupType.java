// Stand-in for the vendor library's devmgr.api.symbol.CounterGroupType: only the members this project calls.
package devmgr.api.symbol;

public enum CounterGroupType {
    controller, drive, io, iointerface, volume
}
