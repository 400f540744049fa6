// Stand-in for the vendor library's devmgr.api.symbol.FibreInterface: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class FibreInterface implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String interfaceRef;
    private int channel;
    private int speed;
    private int maxSpeed;
    private LinkStatus linkStatus;
    private String portId;
    private String portName;
    private String nodeName;
    private Location physicalLocation;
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

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public LinkStatus getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(LinkStatus linkStatus) {
        this.linkStatus = linkStatus;
    }

    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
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
