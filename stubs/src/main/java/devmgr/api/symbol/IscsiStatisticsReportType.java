// Stand-in for the vendor library's devmgr.api.symbol.IscsiStatisticsReportType: only the members this project calls.
package devmgr.api.symbol;

public enum IscsiStatisticsReportType {
    __UNDEFINED
}
