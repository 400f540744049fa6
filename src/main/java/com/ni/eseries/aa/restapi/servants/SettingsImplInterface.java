package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AbstractSettingsService;
import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.beans.SessionSettingsResponse;

import devmgr.api.model.settings.AuthenticationSettings;
import devmgr.api.model.settings.LockoutSettings;
import devmgr.api.model.settings.SessionSettings;
import devmgr.api.model.settings.SettingsConfiguration;

/**
 * Shared load and save logic for session, authentication and lockout settings. Session and
 * authentication saves re-read the stored values after writing.
 */
public interface SettingsImplInterface {

    public SessionSettingsResponse getConfig() throws Exception;

    public SessionSettingsResponse setConfig(SessionSettings settings) throws Exception;

    public AuthenticationSettings getAuthentication() throws Exception;

    public AuthenticationSettings setAuthentication(AuthenticationSettings settings) throws Exception;

    public default SessionSettingsResponse retrieveSessionSettings() throws Exception {
        AbstractSettingsService service = SettingsServiceFactory.getService();
        SessionSettingsResponse resp = new SessionSettingsResponse();
        resp.setSessionInactivePeriod(((SettingsConfiguration) service.loadConfiguration().get()).getSession().sessionInactivePeriod);
        return resp;
    }

    /**
     * sessionInactivePeriod must be set. A value of 0 is accepted as is, and any other value must
     * be at least MIN_SESSION_INACTIVE_PERIOD. A rejected value is never written.
     */
    public default SessionSettingsResponse saveSessionSettings(SessionSettings settings) throws Exception {
        // validate data
        if (settings.sessionInactivePeriod == null
                || (settings.sessionInactivePeriod != 0 && settings.sessionInactivePeriod < SessionSettings.MIN_SESSION_INACTIVE_PERIOD)) {
            throw new InvalidParameterException("sessionInactivePeriod");
        }

        // commit data
        SettingsServiceFactory.getService().updateComponent(settings, true, false);

        // return updated data
        return retrieveSessionSettings();
    }

    public default AuthenticationSettings retrieveAuthenticationSettings() throws Exception {
        AbstractSettingsService service = SettingsServiceFactory.getService();
        return ((SettingsConfiguration) service.loadConfiguration().get()).getAuthentication();
    }

    /**
     * disableBasicAuthentication must be explicitly true or false. Null is rejected before
     * anything is saved.
     */
    public default AuthenticationSettings saveAuthenticationSettings(AuthenticationSettings settings) throws Exception {
        // validate data
        if (settings.disableBasicAuthentication == null) {
            throw new InvalidParameterException("disableBasicAuthentication");
        }
        SettingsServiceFactory.getService().updateComponent(settings, true, false);
        // return updated data
        return retrieveAuthenticationSettings();
    }

    /**
     * Save the failed-login lockout settings. Lockout settings are returned
     * back to the caller upon success.
     *
     * @param settings the new lockout settings.
     *
     * @return the updated lockout settings.
     *
     * @throws Exception throws all errors back to the caller.
     */
    public default LockoutSettings saveLockoutSettings(final LockoutSettings settings) throws Exception {
        // Set the values.
        SettingsServiceFactory.getService().updateComponent(settings, true, false);

        // Returns the argument as given rather than reloading it, unlike the session and
        // authentication saves.
        return settings;
    }

    /**
     * Retrieves the failed-login lockout settings.
     *
     * @return the settings.
     *
     * @throws Exception throws all errors back to the caller.
     */
    public default LockoutSettings retrieveLockoutSettings() throws Exception {
        AbstractSettingsService service = SettingsServiceFactory.getService();
        return ((SettingsConfiguration) service.loadConfiguration().get()).getLockoutSettings();
    }


}
