// Stand-in for the vendor library's devmgr.api.symbol.EthernetInterfaceChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class EthernetInterfaceChangeableProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private EthernetSpeedSetting[] configuredSpeedSetting;
    private String[] interfaceName;
    private boolean[] ipv4Enabled;
    private String[] ipv4Address;
    private String[] ipv4SubnetMask;
    private IpV4ConfigMethod[] ipv4AddressConfigMethod;
    private boolean[] ipv6Enabled;
    private IpV6ConfigMethod[] ipv6AddressConfigMethod;
    private IpV6AddressData[] ipv6LocalAddress;
    private IpV6AddressData[] ipv6PortStaticRoutableAddress;

    public EthernetSpeedSetting[] getConfiguredSpeedSetting() {
        return configuredSpeedSetting;
    }

    public void setConfiguredSpeedSetting(EthernetSpeedSetting[] configuredSpeedSetting) {
        this.configuredSpeedSetting = configuredSpeedSetting;
    }

    public String[] getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String[] interfaceName) {
        this.interfaceName = interfaceName;
    }

    public boolean[] getIpv4Enabled() {
        return ipv4Enabled;
    }

    public void setIpv4Enabled(boolean[] ipv4Enabled) {
        this.ipv4Enabled = ipv4Enabled;
    }

    public String[] getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String[] ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String[] getIpv4SubnetMask() {
        return ipv4SubnetMask;
    }

    public void setIpv4SubnetMask(String[] ipv4SubnetMask) {
        this.ipv4SubnetMask = ipv4SubnetMask;
    }

    public IpV4ConfigMethod[] getIpv4AddressConfigMethod() {
        return ipv4AddressConfigMethod;
    }

    public void setIpv4AddressConfigMethod(IpV4ConfigMethod[] ipv4AddressConfigMethod) {
        this.ipv4AddressConfigMethod = ipv4AddressConfigMethod;
    }

    public boolean[] getIpv6Enabled() {
        return ipv6Enabled;
    }

    public void setIpv6Enabled(boolean[] ipv6Enabled) {
        this.ipv6Enabled = ipv6Enabled;
    }

    public IpV6ConfigMethod[] getIpv6AddressConfigMethod() {
        return ipv6AddressConfigMethod;
    }

    public void setIpv6AddressConfigMethod(IpV6ConfigMethod[] ipv6AddressConfigMethod) {
        this.ipv6AddressConfigMethod = ipv6AddressConfigMethod;
    }

    public IpV6AddressData[] getIpv6LocalAddress() {
        return ipv6LocalAddress;
    }

    public void setIpv6LocalAddress(IpV6AddressData[] ipv6LocalAddress) {
        this.ipv6LocalAddress = ipv6LocalAddress;
    }

    public IpV6AddressData[] getIpv6PortStaticRoutableAddress() {
        return ipv6PortStaticRoutableAddress;
    }

    public void setIpv6PortStaticRoutableAddress(IpV6AddressData[] ipv6PortStaticRoutableAddress) {
        this.ipv6PortStaticRoutableAddress = ipv6PortStaticRoutableAddress;
    }
}
