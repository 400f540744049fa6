// Stand-in for the vendor library's devmgr.api.model.settings.SettingsConfiguration: only the members this project calls.
package devmgr.api.model.settings;

import java.io.Serializable;
import java.util.Objects;

/** The settings document (settings.json): one property per section. */
public class SettingsConfiguration implements Serializable {
    private SessionSettings session;
    private SyslogSettings syslog;
    private CertRevocatSettings certRevocatSettings;
    private AuthenticationSettings authentication;
    private LockoutSettings lockoutSettings;
    private ServerSettings serverSettings;
    private LocalUsersSettings localUsersSettings;

    public SessionSettings getSession() {
        return session;
    }

    public void setSession(SessionSettings session) {
        this.session = session;
    }

    public SyslogSettings getSyslog() {
        return syslog;
    }

    public void setSyslog(SyslogSettings syslog) {
        this.syslog = syslog;
    }

    public CertRevocatSettings getCertRevocatSettings() {
        return certRevocatSettings;
    }

    public void setCertRevocatSettings(CertRevocatSettings certRevocatSettings) {
        this.certRevocatSettings = certRevocatSettings;
    }

    public AuthenticationSettings getAuthentication() {
        return authentication;
    }

    public void setAuthentication(AuthenticationSettings authentication) {
        this.authentication = authentication;
    }

    public LockoutSettings getLockoutSettings() {
        return lockoutSettings;
    }

    public void setlockoutSettings(LockoutSettings lockoutSettings) {
        this.lockoutSettings = lockoutSettings;
    }

    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    public void setServerSettings(ServerSettings serverSettings) {
        this.serverSettings = serverSettings;
    }

    public LocalUsersSettings getLocalUsersSettings() {
        return localUsersSettings;
    }

    public void setLocalUsersSettings(LocalUsersSettings localUsersSettings) {
        this.localUsersSettings = localUsersSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SettingsConfiguration)) {
            return false;
        }
        SettingsConfiguration other = (SettingsConfiguration) o;
        return Objects.equals(session, other.session)
                && Objects.equals(syslog, other.syslog)
                && Objects.equals(certRevocatSettings, other.certRevocatSettings)
                && Objects.equals(authentication, other.authentication)
                && Objects.equals(lockoutSettings, other.lockoutSettings)
                && Objects.equals(serverSettings, other.serverSettings)
                && Objects.equals(localUsersSettings, other.localUsersSettings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(session, syslog, certRevocatSettings, authentication, lockoutSettings,
                serverSettings, localUsersSettings);
    }
}
