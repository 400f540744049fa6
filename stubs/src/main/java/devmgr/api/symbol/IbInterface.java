// Stand-in for the vendor library's devmgr.api.symbol.IbInterface: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class IbInterface implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String interfaceRef;
    private int channel;
    private Location physicalLocation;
    private IbLinkState linkState;
    private InterfaceSpeed currentSpeed;
    private InterfaceSpeed[] supportedSpeed;
    private IbLinkWidth currentLinkWidth;
    private IbLinkWidth[] supportedLinkWidth;
    private int currentDataVirtualLanes;
    private int maximumTransmissionUnit;
    private String globalIdentifier;
    private long oneWayMaxRate;
    private long bidirectionalMaxRate;

    public String getInterfaceRef() {
        return interfaceRef;
    }

    public void setInterfaceRef(String interfaceRef) {
        this.interfaceRef = interfaceRef;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(Location physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    public IbLinkState getLinkState() {
        return linkState;
    }

    public void setLinkState(IbLinkState linkState) {
        this.linkState = linkState;
    }

    public InterfaceSpeed getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(InterfaceSpeed currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public InterfaceSpeed[] getSupportedSpeed() {
        return supportedSpeed;
    }

    public void setSupportedSpeed(InterfaceSpeed[] supportedSpeed) {
        this.supportedSpeed = supportedSpeed;
    }

    public IbLinkWidth getCurrentLinkWidth() {
        return currentLinkWidth;
    }

    public void setCurrentLinkWidth(IbLinkWidth currentLinkWidth) {
        this.currentLinkWidth = currentLinkWidth;
    }

    public IbLinkWidth[] getSupportedLinkWidth() {
        return supportedLinkWidth;
    }

    public void setSupportedLinkWidth(IbLinkWidth[] supportedLinkWidth) {
        this.supportedLinkWidth = supportedLinkWidth;
    }

    public int getCurrentDataVirtualLanes() {
        return currentDataVirtualLanes;
    }

    public void setCurrentDataVirtualLanes(int currentDataVirtualLanes) {
        this.currentDataVirtualLanes = currentDataVirtualLanes;
    }

    public int getMaximumTransmissionUnit() {
        return maximumTransmissionUnit;
    }

    public void setMaximumTransmissionUnit(int maximumTransmissionUnit) {
        this.maximumTransmissionUnit = maximumTransmissionUnit;
    }

    public String getGlobalIdentifier() {
        return globalIdentifier;
    }

    public void setGlobalIdentifier(String globalIdentifier) {
        this.globalIdentifier = globalIdentifier;
    }

    public long getOneWayMaxRate() {
        return oneWayMaxRate;
    }

    public void setOneWayMaxRate(long oneWayMaxRate) {
        this.oneWayMaxRate = oneWayMaxRate;
    }

    public long getBidirectionalMaxRate() {
        return bidirectionalMaxRate;
    }

    public void setBidirectionalMaxRate(long bidirectionalMaxRate) {
        this.bidirectionalMaxRate = bidirectionalMaxRate;
    }

    public String getId() {
        return interfaceRef;
    }
}
