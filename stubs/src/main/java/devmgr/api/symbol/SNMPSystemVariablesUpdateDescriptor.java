// Stand-in for the vendor library's devmgr.api.symbol.SNMPSystemVariablesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPSystemVariablesUpdateDescriptor implements Serializable {
    private SNMPSystemVariableValue[] newValues;

    public SNMPSystemVariableValue[] getNewValues() {
        return newValues;
    }

    public void setNewValues(SNMPSystemVariableValue[] newValues) {
        this.newValues = newValues;
    }
}
