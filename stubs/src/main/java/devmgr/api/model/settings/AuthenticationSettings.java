// Stand-in for the vendor library's devmgr.api.model.settings.AuthenticationSettings: only the members this project calls.
package devmgr.api.model.settings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class AuthenticationSettings implements SettingsComponent {
    /** Basic authentication stays on in a new default; JSON sets only what it carries, so {} leaves it null. */
    public Boolean disableBasicAuthentication = false;

    public AuthenticationSettings() {
    }

    @JsonCreator
    AuthenticationSettings(@JsonProperty("disableBasicAuthentication") Boolean disableBasicAuthentication) {
        this.disableBasicAuthentication = disableBasicAuthentication;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AuthenticationSettings
                && Objects.equals(disableBasicAuthentication, ((AuthenticationSettings) o).disableBasicAuthentication);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(disableBasicAuthentication);
    }
}
