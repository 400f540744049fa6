// Stand-in for the vendor library's devmgr.api.symbol.StatisticsResolutionType: only the members this project calls.
package devmgr.api.symbol;

public enum StatisticsResolutionType {
    low
}
