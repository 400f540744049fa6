// Stand-in for the vendor library's devmgr.api.symbol.ObjectReferenceType: only the members this project calls.
package devmgr.api.symbol;

public enum ObjectReferenceType {
    controller,
    generic
}
