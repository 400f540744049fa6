// Stand-in for the vendor library's devmgr.api.symbol.NVMeInterfacePropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVMeInterfacePropertiesUpdateDescriptor implements Serializable {
    private String nvmeInterface;
    private NVMeInterfaceChangeableProperties settings;

    public String getNvmeInterface() {
        return nvmeInterface;
    }

    public void setNvmeInterface(String nvmeInterface) {
        this.nvmeInterface = nvmeInterface;
    }

    public NVMeInterfaceChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(NVMeInterfaceChangeableProperties settings) {
        this.settings = settings;
    }
}
