// Stand-in for the vendor library's devmgr.api.model.settings.ServerSettings: only the members this project calls.
package devmgr.api.model.settings;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The project reads and writes no single server setting itself: the section is stored, merged and
 * handed on whole. So it keeps every property it is given, by name, and reads them back as they were.
 */
public class ServerSettings implements SettingsComponent {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public ServerSettings() {
    }

    /** The current settings with the update's non-null properties merged in. */
    public ServerSettings(ServerSettings current, ServerSettings update) {
        properties.putAll(current.properties);
        update.properties.forEach(this::set);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void set(String name, Object value) {
        if (value != null) {
            properties.put(name, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerSettings && properties.equals(((ServerSettings) o).properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
