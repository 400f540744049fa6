// Stand-in for the vendor library's devmgr.api.symbol.IOInterfaceType: only the members this project calls.
package devmgr.api.symbol;

public enum IOInterfaceType {
    fc, ib, iscsi, nvmeof, sas, sata, ethernet, nvmeCouplingDriver
}
