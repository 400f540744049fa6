// Stand-in for the vendor library's devmgr.api.model.syslog.SyslogComponent: only the members this project calls.
package devmgr.api.model.syslog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/** One kind of log a syslog server receives. */
public class SyslogComponent implements Serializable {
    @JsonProperty
    private SyslogComponentType type;

    public SyslogComponentType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SyslogComponent && type == ((SyslogComponent) o).type;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }
}
