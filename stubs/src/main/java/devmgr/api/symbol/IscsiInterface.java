// Stand-in for the vendor library's devmgr.api.symbol.IscsiInterface: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class IscsiInterface implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String interfaceRef;
    private int channel;
    private Location physicalLocation;
    private IscsiIpv4Data ipv4Data;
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

    public IscsiIpv4Data getIpv4Data() {
        return ipv4Data;
    }

    public void setIpv4Data(IscsiIpv4Data ipv4Data) {
        this.ipv4Data = ipv4Data;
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
