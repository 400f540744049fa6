// Stand-in for the vendor library's devmgr.api.model.ManagementInterface: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.DnsAcquisitionDescriptor;
import devmgr.api.symbol.EthernetInterface;
import devmgr.api.symbol.NtpAcquisitionDescriptor;

import java.util.Comparator;

/**
 * A controller's management Ethernet port with the controller's network settings copied on.
 * Ordered by controller slot, then by interface ref.
 */
public class ManagementInterface extends EthernetInterface implements Comparable<ManagementInterface> {
    private static final Comparator<ManagementInterface> ORDER = Comparator
            .comparingInt(ManagementInterface::getControllerSlot)
            .thenComparing(ManagementInterface::getInterfaceRef, Comparator.nullsFirst(Comparator.naturalOrder()));

    private String controllerRef;
    private int controllerSlot;
    private String ipv4GatewayAddress;
    private DnsAcquisitionDescriptor dnsProperties;
    private NtpAcquisitionDescriptor ntpProperties;

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public int getControllerSlot() {
        return controllerSlot;
    }

    public void setControllerSlot(int controllerSlot) {
        this.controllerSlot = controllerSlot;
    }

    public String getIpv4GatewayAddress() {
        return ipv4GatewayAddress;
    }

    public void setIpv4GatewayAddress(String ipv4GatewayAddress) {
        this.ipv4GatewayAddress = ipv4GatewayAddress;
    }

    public DnsAcquisitionDescriptor getDnsProperties() {
        return dnsProperties;
    }

    public void setDnsProperties(DnsAcquisitionDescriptor dnsProperties) {
        this.dnsProperties = dnsProperties;
    }

    public NtpAcquisitionDescriptor getNtpProperties() {
        return ntpProperties;
    }

    public void setNtpProperties(NtpAcquisitionDescriptor ntpProperties) {
        this.ntpProperties = ntpProperties;
    }

    @Override
    public int compareTo(ManagementInterface other) {
        return ORDER.compare(this, other);
    }
}
