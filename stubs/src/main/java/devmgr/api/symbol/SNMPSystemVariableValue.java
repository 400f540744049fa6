// Stand-in for the vendor library's devmgr.api.symbol.SNMPSystemVariableValue: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPSystemVariableValue implements Serializable {
    private SNMPSystemVariableID variable;
    private String newSysName;
    private String newSysLocation;
    private String newSysContact;

    public SNMPSystemVariableID getVariable() {
        return variable;
    }

    public void setVariable(SNMPSystemVariableID variable) {
        this.variable = variable;
    }

    public String getNewSysName() {
        return newSysName;
    }

    public void setNewSysName(String newSysName) {
        this.newSysName = newSysName;
    }

    public String getNewSysLocation() {
        return newSysLocation;
    }

    public void setNewSysLocation(String newSysLocation) {
        this.newSysLocation = newSysLocation;
    }

    public String getNewSysContact() {
        return newSysContact;
    }

    public void setNewSysContact(String newSysContact) {
        this.newSysContact = newSysContact;
    }
}
