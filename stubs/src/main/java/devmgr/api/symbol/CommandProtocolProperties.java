// Stand-in for the vendor library's devmgr.api.symbol.CommandProtocolProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CommandProtocolProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private CommandProtocol commandProtocol;
    private CommandProtocolProperties.NVMeProperties nvmeProperties;

    public CommandProtocol getCommandProtocol() {
        return commandProtocol;
    }

    public void setCommandProtocol(CommandProtocol commandProtocol) {
        this.commandProtocol = commandProtocol;
    }

    public CommandProtocolProperties.NVMeProperties getNvmeProperties() {
        return nvmeProperties;
    }

    public void setNvmeProperties(CommandProtocolProperties.NVMeProperties nvmeProperties) {
        this.nvmeProperties = nvmeProperties;
    }

    public static class NVMeProperties implements Serializable {
        private static final long serialVersionUID = 1L;
        private NVMeoFProtocolProperties nvmeofProperties;

        public NVMeoFProtocolProperties getNvmeofProperties() {
            return nvmeofProperties;
        }

        public void setNvmeofProperties(NVMeoFProtocolProperties nvmeofProperties) {
            this.nvmeofProperties = nvmeofProperties;
        }
    }
}
