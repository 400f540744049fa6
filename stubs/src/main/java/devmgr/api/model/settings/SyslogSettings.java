// Stand-in for the vendor library's devmgr.api.model.settings.SyslogSettings: only the members this project calls.
package devmgr.api.model.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import devmgr.api.model.syslog.SyslogServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SyslogSettings implements SettingsComponent {
    /** Callers edit this list in place and write it back, so it is kept mutable. */
    @JsonProperty
    private List<SyslogServer> servers = new ArrayList<>();

    public SyslogSettings() {
    }

    public SyslogSettings(List<SyslogServer> servers) {
        this.servers = new ArrayList<>(servers);
    }

    public List<SyslogServer> getServers() {
        return servers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SyslogSettings && Objects.equals(servers, ((SyslogSettings) o).servers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(servers);
    }
}
