// Stand-in for the vendor library's devmgr.api.symbol.CommandProtocolPropertiesList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CommandProtocolPropertiesList implements Serializable {
    private static final long serialVersionUID = 1L;
    private CommandProtocolProperties[] commandProtocolProperties;

    public CommandProtocolProperties[] getCommandProtocolProperties() {
        return commandProtocolProperties;
    }

    public void setCommandProtocolProperties(CommandProtocolProperties[] commandProtocolProperties) {
        this.commandProtocolProperties = commandProtocolProperties;
    }
}
