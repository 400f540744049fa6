// Stand-in for the vendor library's devmgr.api.symbol.PITViewAccessMode: only the members this project calls.
package devmgr.api.symbol;

public enum PITViewAccessMode {
    readOnly,
    readWrite
}
