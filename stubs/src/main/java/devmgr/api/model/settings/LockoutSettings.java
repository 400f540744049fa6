// Stand-in for the vendor library's devmgr.api.model.settings.LockoutSettings: only the members this project calls.
package devmgr.api.model.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class LockoutSettings implements SettingsComponent {
    /** What a failed-login lockout applies to; unset means by address. */
    public enum mode {
        user
    }

    @JsonProperty
    private mode lockoutMode;
    @JsonProperty
    private Integer maximumLoginAttempts;
    /** Minutes. */
    @JsonProperty
    private Integer lockoutTime;

    public mode getLockoutMode() {
        return lockoutMode;
    }

    public Integer getMaximumLoginAttempts() {
        return maximumLoginAttempts;
    }

    public Integer getLockoutTime() {
        return lockoutTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LockoutSettings)) {
            return false;
        }
        LockoutSettings other = (LockoutSettings) o;
        return lockoutMode == other.lockoutMode
                && Objects.equals(maximumLoginAttempts, other.maximumLoginAttempts)
                && Objects.equals(lockoutTime, other.lockoutTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lockoutMode, maximumLoginAttempts, lockoutTime);
    }
}
