// Stand-in for the vendor library's devmgr.api.symbol.KeyValueTagObjectReferenceType: only the members this project calls.
package devmgr.api.symbol;

public enum KeyValueTagObjectReferenceType {
    volume,
    workload
}
