// Stand-in for the vendor library's devmgr.api.symbol.EsmInterfaceAttributes: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class EsmInterfaceAttributes implements Serializable {
    private static final long serialVersionUID = 1L;
    private IOInterfaceType ioInterfaceType;
    private FibreEsmAttributes fibreEsmAttributes;

    public IOInterfaceType getIoInterfaceType() {
        return ioInterfaceType;
    }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
        this.ioInterfaceType = ioInterfaceType;
    }

    public FibreEsmAttributes getFibreEsmAttributes() {
        return fibreEsmAttributes;
    }

    public void setFibreEsmAttributes(FibreEsmAttributes fibreEsmAttributes) {
        this.fibreEsmAttributes = fibreEsmAttributes;
    }
}
