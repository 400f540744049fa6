// Stand-in for the vendor library's devmgr.api.symbol.SNMPSystemVariables: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPSystemVariables implements Serializable {
    private String sysName;
    private String sysLocation;
    private String sysContact;

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getSysLocation() {
        return sysLocation;
    }

    public void setSysLocation(String sysLocation) {
        this.sysLocation = sysLocation;
    }

    public String getSysContact() {
        return sysContact;
    }

    public void setSysContact(String sysContact) {
        this.sysContact = sysContact;
    }
}
