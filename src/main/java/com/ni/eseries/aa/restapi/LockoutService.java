package com.ni.eseries.aa.restapi;

import javax.annotation.Nonnull;

/**
 * Responsible for locking out users who fail to provide correct credentials after <n> tries. Used
 * in conjunction with {@link AuthFilter}.
 * 
 */
public interface LockoutService {

    /**
     * Log a failed login attempt
     */
    void logFailedAttempt(String username, String clientId);

    /**
     * Log a successful login attempt
     */
    void logSuccessfulAttempt(String username, String clientId);

    /**
     * Check if username/clientId has excessive failed login attempts
     */
    @Nonnull
    boolean isUserLockedOut(String username, String clientId);

    /**
     * Unlock the admin account after too many failed logins
     */
    void unlockAdminAccount();
}
