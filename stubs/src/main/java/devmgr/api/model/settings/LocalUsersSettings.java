// Stand-in for the vendor library's devmgr.api.model.settings.LocalUsersSettings: only the members this project calls.
package devmgr.api.model.settings;

public class LocalUsersSettings implements SettingsComponent {
    private int minimumPasswordLength;

    public int getMinimumPasswordLength() {
        return minimumPasswordLength;
    }

    public void setMinimumPasswordLength(int minimumPasswordLength) {
        this.minimumPasswordLength = minimumPasswordLength;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalUsersSettings
                && minimumPasswordLength == ((LocalUsersSettings) o).minimumPasswordLength;
    }

    @Override
    public int hashCode() {
        return minimumPasswordLength;
    }
}
