/*
 * Writes audit-log records for login, logout and SAML authentication events, as a default method
 * that REST resources gain by implementing the interface. Records are written only when the
 * webserver.embedded system property is true. Once the audit log is full, only successful
 * authentications are still recorded. Each record combines the client address, user id,
 * client-type header, HTTP method, accessed URL and a localized message chosen by the login type.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.restapi.RestapiUtilities;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides functionality to generate log records for login-related activity.
 */
public interface LoginAuditLogger {

    /**
     * Represents the type of login logged by the audit log.
     */
    enum LoginType {
        /**
         * Only loginAuthSuccessful and samlAuthSuccessful count as successful; logouts count as
         * unsuccessful, so they are dropped once the log is full.
         */
        loginAuthSuccessful(true), loginAuthFailed(false), sessionLogout(false),
        samlAuthSuccessful(true), samlAuthFailed(false), samlSingleLogout(false);

        private boolean successfulLogin;

        LoginType(boolean successfulLogin) {
            this.successfulLogin = successfulLogin;
        }

        /**
         * @return true if this login event represents successful authentication of a user session
         */
        boolean isSuccessfulLogin() {
            return successfulLogin;
        }
    }

    /**
     * Generates a login audit log record based on the contents of the specified http request and
     * login type.
     * 
     * @param req the http request
     * @param uid the user id
     * @param type the login type
     */
    default void generateAuditLogRecord(HttpServletRequest req, String uid, LoginType type) {
        // Boolean.getBoolean reads a system property, not an environment variable; if the property
        // is missing or is anything other than "true" (case-insensitive), no record is written.
        if (!Boolean.getBoolean("webserver.embedded")) {
            // don't generate audit log records unless we're running locally
            return;
        }

        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        // For example, loginAuthFailed while the log is full writes nothing, while
        // loginAuthSuccessful is still recorded.
        if (auditLogService.isAuditLogFull() && !type.isSuccessfulLogin()) {
            // a full log only takes records of successful logins
            return;
        }

        // A null user id is logged as an empty string rather than being left out.
        String userId = (uid != null) ? uid : "";
        String clientIp = req.getRemoteAddr();
        String loggingAgent = req.getHeader("netapp-client-type");

        String optionalText = null;
        ResourceBundle resourceBundle = auditLogService.getResourceBundle();
        // Every LoginType constant has a case here, and each one maps to its own resource-bundle
        // key.
        switch (type) {
            case loginAuthSuccessful:
                optionalText = resourceBundle.getString("AUDIT_LOG_LOGIN_AUTH_SUCCESS");
                break;
            case loginAuthFailed:
                optionalText = resourceBundle.getString("AUDIT_LOG_LOGIN_AUTH_FAILED");
                break;
            case sessionLogout:
                optionalText = resourceBundle.getString("AUDIT_LOG_SESSION_LOGOUT");
                break;
            case samlAuthSuccessful:
                optionalText = resourceBundle.getString("AUDIT_LOG_SAML_AUTH_SUCCESS");
                break;
            case samlAuthFailed:
                optionalText = resourceBundle.getString("AUDIT_LOG_SAML_AUTH_FAILED");
                break;
            case samlSingleLogout:
                optionalText = resourceBundle.getString("AUDIT_LOG_SAML_LOGOUT");
                break;
        }

        // Records built here are always marked as not federated, including those for the SAML
        // types.
        AuditLogRecord record = new AuditLogRecord.AuditLogRecordBuilder(clientIp, userId, loggingAgent)
                .method(req.getMethod()).accessedUrl(RestapiUtilities.getAccessedUrl(req, 1000))
                .isFederated(false).optionalText(optionalText).build();
        auditLogService.logRecord(record);
    }
}
