// Stand-in for the vendor library's devmgr.api.symbol.SYMbolAPI: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.runtime.ApiDefinition;

public class SYMbolAPI extends ApiDefinition {
}
