// Stand-in for the vendor library's devmgr.api.model.settings.SessionSettings: only the members this project calls.
package devmgr.api.model.settings;

import java.util.Objects;

public class SessionSettings implements SettingsComponent {
    /** Seconds. */
    public static final Integer DEFAULT_SESSION_INACTIVE_PERIOD = 1800;
    public static final Integer MIN_SESSION_INACTIVE_PERIOD = 900;

    /** Seconds of inactivity before a session times out; 0 means never. */
    public Integer sessionInactivePeriod;

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionSettings
                && Objects.equals(sessionInactivePeriod, ((SessionSettings) o).sessionInactivePeriod);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sessionInactivePeriod);
    }
}
