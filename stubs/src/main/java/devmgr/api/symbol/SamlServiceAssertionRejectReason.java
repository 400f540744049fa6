// Stand-in for the vendor library's devmgr.api.symbol.SamlServiceAssertionRejectReason: only the members this project calls.
package devmgr.api.symbol;

public enum SamlServiceAssertionRejectReason {
    none, signature, timestamp, oneTimeUse, invalidIdp, invalidContext, invalidMapping
}
