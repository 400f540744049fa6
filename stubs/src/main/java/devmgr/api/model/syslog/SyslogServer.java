// Stand-in for the vendor library's devmgr.api.model.syslog.SyslogServer: only the members this project calls.
package devmgr.api.model.syslog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SyslogServer implements Serializable {
    @JsonProperty
    private String id;
    private String serverAddress;
    private Integer port;
    private SyslogClientProtocol protocol;
    private List<SyslogComponent> components;

    public SyslogServer() {
    }

    public SyslogServer(String id, String serverAddress, Integer port, SyslogClientProtocol protocol,
            List<SyslogComponent> components) {
        this.id = id;
        this.serverAddress = serverAddress;
        this.port = port;
        this.protocol = protocol;
        this.components = components;
    }

    public String getId() {
        return id;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public SyslogClientProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(SyslogClientProtocol protocol) {
        this.protocol = protocol;
    }

    public List<SyslogComponent> getComponents() {
        return components;
    }

    public void setComponents(List<SyslogComponent> components) {
        this.components = components;
    }

    /** Same destination: the address (ignoring case) and the port match; the id does not count. */
    public boolean isDuplicateServer(SyslogServer other) {
        return other != null && serverAddress != null && serverAddress.equalsIgnoreCase(other.serverAddress)
                && Objects.equals(port, other.port);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SyslogServer)) {
            return false;
        }
        SyslogServer other = (SyslogServer) o;
        return Objects.equals(id, other.id) && Objects.equals(serverAddress, other.serverAddress)
                && Objects.equals(port, other.port) && protocol == other.protocol
                && Objects.equals(components, other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, serverAddress, port, protocol, components);
    }
}
