// Stand-in for the vendor library's devmgr.api.symbol.NVMeoFRoceV2ChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVMeoFRoceV2ChangeableProperties implements Serializable {
    private InterfaceSpeed[] interfaceSpeed;
    private IpV4ConfigMethod[] ipv4AddressConfigMethod;
    private IpV6ConfigMethod[] ipv6AddressConfigMethod;
    private IpV6AddressDataBundle[] ipv6LocalAddresses;
    private IpV6AddressDataBundle[] ipv6RoutableAddresses;
    private IpV6AddressData[] ipv6PortRouterAddress;
    private int[] interfaceMTU;
    private boolean[] ipv4Enabled;
    private String[] ipv4Address;
    private String[] ipv4SubnetMask;
    private String[] ipv4GatewayAddress;
    private boolean[] ipv6Enabled;

    public InterfaceSpeed[] getInterfaceSpeed() {
        return interfaceSpeed;
    }

    public void setInterfaceSpeed(InterfaceSpeed[] interfaceSpeed) {
        this.interfaceSpeed = interfaceSpeed;
    }

    public IpV4ConfigMethod[] getIpv4AddressConfigMethod() {
        return ipv4AddressConfigMethod;
    }

    public void setIpv4AddressConfigMethod(IpV4ConfigMethod[] ipv4AddressConfigMethod) {
        this.ipv4AddressConfigMethod = ipv4AddressConfigMethod;
    }

    public IpV6ConfigMethod[] getIpv6AddressConfigMethod() {
        return ipv6AddressConfigMethod;
    }

    public void setIpv6AddressConfigMethod(IpV6ConfigMethod[] ipv6AddressConfigMethod) {
        this.ipv6AddressConfigMethod = ipv6AddressConfigMethod;
    }

    public IpV6AddressDataBundle[] getIpv6LocalAddresses() {
        return ipv6LocalAddresses;
    }

    public void setIpv6LocalAddresses(IpV6AddressDataBundle[] ipv6LocalAddresses) {
        this.ipv6LocalAddresses = ipv6LocalAddresses;
    }

    public IpV6AddressDataBundle[] getIpv6RoutableAddresses() {
        return ipv6RoutableAddresses;
    }

    public void setIpv6RoutableAddresses(IpV6AddressDataBundle[] ipv6RoutableAddresses) {
        this.ipv6RoutableAddresses = ipv6RoutableAddresses;
    }

    public IpV6AddressData[] getIpv6PortRouterAddress() {
        return ipv6PortRouterAddress;
    }

    public void setIpv6PortRouterAddress(IpV6AddressData[] ipv6PortRouterAddress) {
        this.ipv6PortRouterAddress = ipv6PortRouterAddress;
    }

    public int[] getInterfaceMTU() {
        return interfaceMTU;
    }

    public void setInterfaceMTU(int[] interfaceMTU) {
        this.interfaceMTU = interfaceMTU;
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

    public String[] getIpv4GatewayAddress() {
        return ipv4GatewayAddress;
    }

    public void setIpv4GatewayAddress(String[] ipv4GatewayAddress) {
        this.ipv4GatewayAddress = ipv4GatewayAddress;
    }

    public boolean[] getIpv6Enabled() {
        return ipv6Enabled;
    }

    public void setIpv6Enabled(boolean[] ipv6Enabled) {
        this.ipv6Enabled = ipv6Enabled;
    }
}
