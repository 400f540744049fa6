// Stand-in for the vendor library's devmgr.api.symbol.IsnsRegistrationState: only the members this project calls.
package devmgr.api.symbol;

public enum IsnsRegistrationState {
    __UNDEFINED
}
