// Stand-in for the vendor library's devmgr.api.symbol.SamlServiceEvent: only the members this project calls.
package devmgr.api.symbol;

public enum SamlServiceEvent {
    enabled, disabled, configChange, assertionRejected
}
