// Stand-in for the vendor library's devmgr.api.symbol.CodeModule: only the members this project calls.
package devmgr.api.symbol;

public enum CodeModule {
    bundle, bundleDisplay, hypervisor, iom, management, nvsram, raid
}
