// Stand-in for the vendor library's devmgr.api.model.settings.AuthenticationSettings: only the members this project calls.
package devmgr.api.model.settings;

import java.util.Objects;

public class AuthenticationSettings implements SettingsComponent {
    public Boolean disableBasicAuthentication;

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
