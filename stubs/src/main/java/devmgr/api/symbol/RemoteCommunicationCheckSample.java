// Stand-in for the vendor library's devmgr.api.symbol.RemoteCommunicationCheckSample: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteCommunicationCheckSample implements Serializable {
}
