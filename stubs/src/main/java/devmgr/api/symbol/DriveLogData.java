// Stand-in for the vendor library's devmgr.api.symbol.DriveLogData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveLogData implements Serializable {
    private static final long serialVersionUID = 1L;
}
