// Stand-in for the vendor library's devmgr.api.symbol.CacheFlushModifier: only the members this project calls.
package devmgr.api.symbol;

public enum CacheFlushModifier {
    __UNDEFINED, flush10Sec, flush1200Sec, flush120Sec, flush1500Msec, flush1Sec, flush20Sec, flush250Msec, flush2Sec, flush300Sec, flush3600Sec, flush500Msec, flush5Sec, flush60Sec, flush750Msec, flushImmediate, flushInfinite
}
