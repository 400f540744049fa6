// Stand-in for the vendor library's devmgr.api.symbol.ControllerRedundancyMode: only the members this project calls.
package devmgr.api.symbol;

public enum ControllerRedundancyMode {
    simplex,
    duplex
}
