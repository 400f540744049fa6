// Stand-in for the vendor library's devmgr.api.symbol.IoInterface: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IoInterface implements Serializable {
    private static final long serialVersionUID = 1L;
    private String interfaceRef;
    private ChannelType channelType;
    private IOInterfaceTypeData ioInterfaceTypeData;
    private CommandProtocolPropertiesList commandProtocolPropertiesList;

    public String getInterfaceRef() {
        return interfaceRef;
    }

    public void setInterfaceRef(String interfaceRef) {
        this.interfaceRef = interfaceRef;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public IOInterfaceTypeData getIoInterfaceTypeData() {
        return ioInterfaceTypeData;
    }

    public void setIoInterfaceTypeData(IOInterfaceTypeData ioInterfaceTypeData) {
        this.ioInterfaceTypeData = ioInterfaceTypeData;
    }

    public CommandProtocolPropertiesList getCommandProtocolPropertiesList() {
        return commandProtocolPropertiesList;
    }

    public void setCommandProtocolPropertiesList(CommandProtocolPropertiesList commandProtocolPropertiesList) {
        this.commandProtocolPropertiesList = commandProtocolPropertiesList;
    }
}
