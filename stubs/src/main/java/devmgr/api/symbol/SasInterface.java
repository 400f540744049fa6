// Stand-in for the vendor library's devmgr.api.symbol.SasInterface: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SasInterface implements Serializable {
    private SasPort iocPort;
    private String interfaceRef;
    private int channel;
    private int maximumInterfaceSpeed;
    private boolean isDegraded;
    private Location physicalLocation;
    private long oneWayMaxRate;
    private long bidirectionalMaxRate;

    public SasPort getIocPort() {
        return iocPort;
    }

    public void setIocPort(SasPort iocPort) {
        this.iocPort = iocPort;
    }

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

    public int getMaximumInterfaceSpeed() {
        return maximumInterfaceSpeed;
    }

    public void setMaximumInterfaceSpeed(int maximumInterfaceSpeed) {
        this.maximumInterfaceSpeed = maximumInterfaceSpeed;
    }

    public boolean isIsDegraded() {
        return isDegraded;
    }

    public void setIsDegraded(boolean isDegraded) {
        this.isDegraded = isDegraded;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(Location physicalLocation) {
        this.physicalLocation = physicalLocation;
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
