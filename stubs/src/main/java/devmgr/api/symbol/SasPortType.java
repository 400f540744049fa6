// Stand-in for the vendor library's devmgr.api.symbol.SasPortType: only the members this project calls.
package devmgr.api.symbol;

public enum SasPortType {
    endDevice
}
