// Stand-in for the vendor library's devmgr.api.symbol.InterposerData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InterposerData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String driveFwVersion;

    public String getDriveFwVersion() {
        return driveFwVersion;
    }

    public void setDriveFwVersion(String driveFwVersion) {
        this.driveFwVersion = driveFwVersion;
    }
}
