// Stand-in for the vendor library's devmgr.api.symbol.OCSPResponderUnreachableDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class OCSPResponderUnreachableDesc implements Serializable {
}
