// Stand-in for the vendor library's devmgr.api.model.settings.ServerSettings: only the members this project calls.
package devmgr.api.model.settings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The project reads and writes no single server setting itself: the section is stored, merged and
 * handed on whole. Unknown properties are tolerated so a stored section still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerSettings implements SettingsComponent {

    public ServerSettings() {
    }

    /** The current settings with the update merged in; this stand-in carries no properties to merge. */
    public ServerSettings(ServerSettings current, ServerSettings update) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerSettings;
    }

    @Override
    public int hashCode() {
        return ServerSettings.class.hashCode();
    }
}
