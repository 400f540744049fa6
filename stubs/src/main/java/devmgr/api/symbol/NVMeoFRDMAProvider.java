// Stand-in for the vendor library's devmgr.api.symbol.NVMeoFRDMAProvider: only the members this project calls.
package devmgr.api.symbol;

public enum NVMeoFRDMAProvider {
    providerInfiniband,
    providerRocev2
}
