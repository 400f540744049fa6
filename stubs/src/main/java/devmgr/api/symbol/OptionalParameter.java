// Stand-in for the vendor library's devmgr.api.symbol.OptionalParameter: only the members this project calls.
package devmgr.api.symbol;

public enum OptionalParameter {
    absent,
    present
}
