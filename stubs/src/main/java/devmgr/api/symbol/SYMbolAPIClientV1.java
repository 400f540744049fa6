// Stand-in for the vendor library's devmgr.api.symbol.SYMbolAPIClientV1: only the members this project calls.
package devmgr.api.symbol;

public class SYMbolAPIClientV1 {
}
