package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.LockoutRecord;

import devmgr.api.model.settings.LockoutSettings;
import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.symbol.InternalMessage;
import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.InternalMessageResults;
import devmgr.api.symbol.InternalMessageType;
import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.LocalUserAuthFailLockoutDesc;
import devmgr.api.symbol.ReturnCode;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedLockoutService implements LockoutService {

    private static final String ADMIN_USER_ID_KEY = "adminUserId";

    /**
     * In milliseconds. Replaced by the configured minutes times 60000 once the settings load.
     */
    private static final int DEFAULT_LOCKOUT_TIMEOUT = 600000; //10 minutes
    private static final int DEFAULT_MAX_ATTEMTPS = 6;

    //Max number of failed logins before lockout
    private int maxLoginAttempts = DEFAULT_MAX_ATTEMTPS;

    // Blocking time in milliseconds once the maximum number of failed logins is reached
    private int lockoutTimeinMillis = DEFAULT_LOCKOUT_TIMEOUT;

    /**
     * After this many attempts, block for <code>WAIT_TIME</code>ms before returning the
     * result to slow down repeated guessing.
     */
    private final int ATTEMPTS_BEFORE_WAIT = 2;

    private final int WAIT_TIME = 2000; // 2 sec

    private Logger LOG = LoggerFactory.getLogger(EmbeddedLockoutService.class);
    // Stores the count and last failed attempt for each ID in the map
    private ConcurrentMap <String, LockoutRecord> failedLoginMap = new ConcurrentHashMap<String, LockoutRecord>();
    private boolean isUserLockoutEnabled = false;
    private static final String ATLOCAL = "@local";

    /**
     * Returns whether the caller is currently locked out. <br>
     * <br>
     * Note: When user lockout is enabled the user name is checked, otherwise the remote address.
     *
     * @param remoteAddress the remote address to check if blocked
     * @param user name of user
     * @return true if the address or user is locked out
     */
    @Nonnull
    @Override
    public boolean isUserLockedOut(String remoteAddress, String user) {
        String id = remoteAddress;
        // Settings are reloaded before the key is chosen, so a mode change applies from the next
        // call. Records stored under the other kind of key stay in the map.
        getLockoutSettings();
        if (user != null && isUserLockoutEnabled) {
            id = stripAtLocal(user);
        }

        // Has this failed before?
        if (!failedLoginMap.containsKey(id)) {
            return false;
        }

        LockoutRecord record = failedLoginMap.get(id);

        long timeElapsed = System.currentTimeMillis() - record.getLastAttempt();
        int attempts = record.getAttempts();

        // Lockout needs the count to equal the maximum exactly. logFailedAttempt never raises the
        // count past the maximum in force. Example: with max 6 and a 10 minute timeout, a sixth
        // failure at time t locks the id until t + 600000 ms.
        if (attempts == maxLoginAttempts && (timeElapsed < lockoutTimeinMillis)) {
            // messageSent limits the device message and the audit entry to once per lockout, not
            // once per check.
            if (!record.getMessageSent()) {
                sendLockedOutMessage(remoteAddress);
                record.setMessageSent(true);
                logAuditLogEntry(remoteAddress, user, true);
            }
            LOG.warn("Account/user locked out, isUserLockoutEnabled = {}", isUserLockoutEnabled);
            return true;

        // It's been longer than the lockout period since the last failed attempt,
        // so let them in and clear the record
        } else if (timeElapsed > lockoutTimeinMillis) {
            sendRestoredMessage(remoteAddress);
            logAuditLogEntry(remoteAddress, user, false);
            failedLoginMap.remove(id);
        }

        return false;
    }

    /**
     * Update the map to include the new failed login attempt information
     *
     * @param remoteAddress the remote address that made the attempt
     * @param user name of user
     */
    @Override
    public void logFailedAttempt(String remoteAddress, String user) {
        getLockoutSettings();

        String id = remoteAddress;

        if (user != null && isUserLockoutEnabled) {
            id = stripAtLocal(user);
        }

        // Attempt to login has failed so log it
        if (failedLoginMap.containsKey(id)) {
            LockoutRecord record = failedLoginMap.get(id);

            int attempts;
            // Serializes read, increment and write so concurrent failures on the same record are
            // not lost.
            synchronized(this) {
                attempts = record.getAttempts();
                // The count stops at the maximum. Each further failure only refreshes lastAttempt,
                // which restarts the lockout window.
                attempts = attempts >= maxLoginAttempts ? maxLoginAttempts : ++attempts;
                record.setLastAttempt(System.currentTimeMillis());
                record.setAttempts(attempts);
            }

            // Once more than ATTEMPTS_BEFORE_WAIT attempts have failed and the
            // limit is not yet reached, wait before returning.
            if ((attempts > ATTEMPTS_BEFORE_WAIT) && (attempts < maxLoginAttempts)) {
                try {
                    Thread.sleep(WAIT_TIME);
                } catch (InterruptedException ex) {
                    // If we're interrupted, don't wait, just log a warning
                    LOG.warn("EmbeddedLockoutService was interrupted");
                }
            }
        } else {
            // First failed login
            LockoutRecord record = new LockoutRecord();
            record.setAttempts(1);
            record.setLastAttempt(System.currentTimeMillis());
            failedLoginMap.put(id, record);
        }
    }

    /**
     * Remove the IP or user from the map
     *
     * @param remoteAddress the remote address that made the successful attempt
     * @param user name of user
     */
    @Override
    public void logSuccessfulAttempt(String remoteAddress, String user) {
        getLockoutSettings();

        String id = remoteAddress;
        if (user != null && isUserLockoutEnabled) {
            id = stripAtLocal(user);
        }
        LOG.warn("Account/user successful login, isUserLockoutEnabled = {}", isUserLockoutEnabled);
        // In user mode this clears the record by user name, whatever address earlier failures came
        // from.
        failedLoginMap.remove(id);
    }

    /**
     * Remove the configured admin user from the failedLoginMap
     */
    @Override
    public void unlockAdminAccount() {
        // Uses the mode from the most recent settings load, since this method does not reload it.
        // In address mode it does nothing.
        if (isUserLockoutEnabled) {
            Properties properties = new Properties();
            InitServlet.loadWebserverEnvProperties(properties);
            String adminUser = (String) properties.get(ADMIN_USER_ID_KEY);
            // The property value is used as the key as it stands, without stripAtLocal.
            failedLoginMap.remove(adminUser);

            // Log message for audit trail
            AuditLogService auditLogService = AuditLogServiceFactory.getService();
            ResourceBundle resourceBundle = auditLogService.getResourceBundle();
            AuditLogRecord logRecord = new AuditLogRecord();
            logRecord.setUserId(adminUser);
            String optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_ADMIN_ACCOUNT_UNLOCKED"), adminUser);
            logRecord.setOptionalText(optionalText);
            AuditLogServiceFactory.getService().logRecord(logRecord);
        }
    }

    // Send the locked out message to the storage device
    private void sendLockedOutMessage(String remoteAddress) {
        sendInternalMessage(buildInternalMessageDesc(remoteAddress, true, false));
    }

    // Send the restored message to the storage device
    private void sendRestoredMessage(String remoteAddress) {
        sendInternalMessage(buildInternalMessageDesc(remoteAddress, false, true));
    }

    private InternalMessageDesc buildInternalMessageDesc(String remoteAddress, boolean isLockedOut, boolean previouslySent) {
        InternalMessageDesc desc = new InternalMessageDesc();
        InternalMessage message = new InternalMessage();
        LocalUserAuthFailLockoutDesc lockoutDesc = new LocalUserAuthFailLockoutDesc();
        IpVxAddress addr = new IpVxAddress();
        // Any colon marks the text as IPv6. Everything else is sent as IPv4.
        addr.setAddressType(remoteAddress.contains(":") ? IpAddressType.ipv6 : IpAddressType.ipv4);

        if (addr.getAddressType() == IpAddressType.ipv6) {
            addr.setIpv6Address(remoteAddress);
        } else {
            addr.setIpv4Address(remoteAddress);
        }

        lockoutDesc.setIsLockedOut(isLockedOut);
        lockoutDesc.setIpAddress(addr);

        message.setMessageType(InternalMessageType.localAuthLockout);
        message.setAuthFailLockoutEvent(lockoutDesc);
        desc.setInternalMessage(message);
        desc.setPreviouslySent(previouslySent);

        return desc;
    }

    // Sends an internal message to the storage device
    private void sendInternalMessage(InternalMessageDesc desc) {
        DeviceManager dm = DeviceManagerFactory.getInstance().getDeviceManager();
        StorageDevice sd = dm.getDevice("1");
        // Errors from the device call are only logged, so lockout decisions go ahead regardless.
        try (FTClient client = sd.getConPool().getFTClient()) {
            InternalMessageResults results = (InternalMessageResults)client.call("handleInternalMessage", desc);
            if (results.getReturnCode() != ReturnCode.ok) {
                LOG.warn("Error logging user lockout status with return code {}", results.getReturnCode());
            }
        } catch (Exception e) {
            LOG.warn("Exception caught processing internal message for user lockout", e);
        }
    }

    private String stripAtLocal(String user) {
        if (user != null && user.endsWith(ATLOCAL)) {
            // Example: "admin@local" becomes "admin".
            int index = user.indexOf(ATLOCAL);
            return user.substring(0, index);
        }
        return user;
    }

    private void getLockoutSettings() {
        // Cleared first so a failed load leaves address mode. The maximum and timeout keep their
        // last loaded values, or the defaults.
        isUserLockoutEnabled = false;
        try {
            LockoutSettings lockoutSettings = ((SettingsConfiguration) SettingsServiceFactory.getService().loadConfiguration().get()).getLockoutSettings();
            if (lockoutSettings.getLockoutMode() == LockoutSettings.mode.user) {
                isUserLockoutEnabled = true;
            }
            maxLoginAttempts = lockoutSettings.getMaximumLoginAttempts();
            // Configured in minutes. Example: 10 becomes 600000 ms.
            lockoutTimeinMillis = lockoutSettings.getLockoutTime() * 60000;
        } catch (Exception e) {
            //If the settings can't be loaded, user lockout stays disabled
            LOG.debug("Exception caught getting lockout settings", e);
        }
    }

    private void logAuditLogEntry(String remoteAddress, String user, boolean locked) {
        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        ResourceBundle resourceBundle = auditLogService.getResourceBundle();
        AuditLogRecord logRecord = new AuditLogRecord();
        logRecord.setUserId(user);
        String text = resourceBundle.getString("AUDIT_LOG_LOCKED_OUT");
        if (!locked) {
            text = resourceBundle.getString("AUDIT_LOG_LOGGED_IN");
        }
        String optionalText;
        // User-mode text names both user and address. Address mode names only the address.
        if (isUserLockoutEnabled) {
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_ACCOUNT_LOCKOUT"), user, remoteAddress, text);
        } else {
            optionalText = MessageFormat.format(resourceBundle.getString("AUDIT_LOG_IP_LOCKOUT"), remoteAddress, text);
        }
        logRecord.setOptionalText(optionalText);
        AuditLogServiceFactory.getService().logRecord(logRecord);
    }
}
