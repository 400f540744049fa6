// Stand-in for the vendor library's devmgr.api.symbol.SasPort: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SasPort implements Serializable {
    private SasAttachedDevice attachedDevice;
    private String attachedChannelPortRef;
    private String channelPortRef;
    private SasMiswireType miswireType;
    private SasPortTypeData portTypeData;

    public SasAttachedDevice getAttachedDevice() {
        return attachedDevice;
    }

    public void setAttachedDevice(SasAttachedDevice attachedDevice) {
        this.attachedDevice = attachedDevice;
    }

    public String getAttachedChannelPortRef() {
        return attachedChannelPortRef;
    }

    public void setAttachedChannelPortRef(String attachedChannelPortRef) {
        this.attachedChannelPortRef = attachedChannelPortRef;
    }

    public String getChannelPortRef() {
        return channelPortRef;
    }

    public void setChannelPortRef(String channelPortRef) {
        this.channelPortRef = channelPortRef;
    }

    public SasMiswireType getMiswireType() {
        return miswireType;
    }

    public void setMiswireType(SasMiswireType miswireType) {
        this.miswireType = miswireType;
    }

    public SasPortTypeData getPortTypeData() {
        return portTypeData;
    }

    public void setPortTypeData(SasPortTypeData portTypeData) {
        this.portTypeData = portTypeData;
    }
}
