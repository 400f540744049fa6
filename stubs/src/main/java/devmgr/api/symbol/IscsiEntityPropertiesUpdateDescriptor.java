// Stand-in for the vendor library's devmgr.api.symbol.IscsiEntityPropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IscsiEntityPropertiesUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private IscsiEntityChangeableProperties settings;

    public IscsiEntityChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(IscsiEntityChangeableProperties settings) {
        this.settings = settings;
    }
}
