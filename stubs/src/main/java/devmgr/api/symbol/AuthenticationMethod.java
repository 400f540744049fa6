// Stand-in for the vendor library's devmgr.api.symbol.AuthenticationMethod: only the members this project calls.
package devmgr.api.symbol;

public enum AuthenticationMethod {
    chap, none
}
