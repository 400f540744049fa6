// Stand-in for the vendor library's devmgr.api.symbol.SAPortGetDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SAPortGetDescriptor implements Serializable {
}
