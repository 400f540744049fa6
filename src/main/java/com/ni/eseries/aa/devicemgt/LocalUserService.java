package com.ni.eseries.aa.devicemgt;

import com.loem.aa.webserver.utils.CryptoUtils;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.LocalUserInfoResponse;
import com.ni.eseries.aa.restapi.beans.LocalUserPasswordRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserResponse;
import com.ni.eseries.aa.restapi.beans.LocalUsersMinPasswordRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * This interface defines the common services provided by both the embedded and proxy versions of the local user service provider
 * implementations.
 *
 */
public interface LocalUserService {
    /**
     * Read once, when the interface is first initialized. Implementations change the path by
     * overriding getUserPropertiesFilename, not this constant.
     */
    final String userPropertiesFilename = InitServlet.getUserPropertiesFilename();
    final String VALUE_SEPARATOR = ",";
    final String ADMIN_USERNAME = "admin";
    final String ADMIN_ROLE = "root.admin";

    /**
     * Adds- updates property entries the users.properties file.
     *
     * @param newUserProps A set of new key,value pairs to write to users.properties. Each entry must be in the form of
     *        <code>userName=saltedPassword</code>.
     * @throws Exception Thrown if failed to write or close the specified users.properties file.
     */
    void saveUserProperties(Properties newUserProps) throws Exception;

    /**
     * Checks the state of admin password before changing and syncs it.
     *
     * @param initPasswordEntry Password to check initial state of.
     * @param batchRequest Entire request containing password in progress (used for any error).
     * @throws SanModelException If there is an error writing any password.
     */
    void checkAndSyncPassword(LocalUserPasswordRequest initPasswordEntry, LocalUserRequest batchRequest) throws SanModelException;

    /**
     * Validates and sets the new min password length value.
     *
     * @param newMinPassLengthRequest Request to set the new minimum password length.
     * @throws Exception If the change was not successful.
     */
    void setMinPasswordLength(LocalUsersMinPasswordRequest newMinPassLengthRequest) throws Exception;

    /**
     * Validates and sets the new min password length value.
     *
     * @param minimumPasswordLength The new minimum password length value.
     * @throws Exception If value is out of range or cannot be set.
     */
    void setMinimumPasswordLength(int minimumPasswordLength) throws Exception;

    /**
     * Gets the currently set minimum password length value.
     */
    int getMinimumPasswordLength();

    /**
     * Gets all locally configured users.
     *
     * @param LOG Logger used to report a failure reading the passwords file.
     * @return All locally configured users, or an empty list if the passwords file could not be read.
     */
    default List<LocalUserResponse> getLocalUsers(Logger LOG) {
        List<LocalUserResponse> localUsers = new ArrayList<>();
        try {
            Properties userProp = getUserProperties();
            Enumeration<?> users = userProp.propertyNames();
            while (users.hasMoreElements()) {
                String userName = (String) users.nextElement();
                String propValue = (String) userProp.get(userName);
                List<String> roles = getRoleList(propValue);
                // The admin account is always reported with ADMIN_ROLE, even if its file entry
                // lacks it. This only changes the response; the file is not modified.
                if (userName.equals(ADMIN_USERNAME) && !roles.contains(ADMIN_ROLE)) {
                    // If we didn't find the admin role in the users.properties
                    // add it to the list for this user.
                    roles.add(ADMIN_ROLE);
                }
                LocalUserResponse userData = new LocalUserResponse();
                userData.setUserName(userName);
                // A password counts as set when the stored entry does not validate against the
                // empty password.
                userData.setPasswordSet(!isValidPass(propValue, ""));
                userData.setRoles(roles);

                localUsers.add(userData);
            }
        } catch (Exception e) {
            // Returns whatever was collected before the failure, which is an empty list if the
            // file could not be loaded.
            LOG.warn("Failed to retrieve data from passwords file", e);
        }

        return localUsers;
    }

    /**
     * Loads and returns the user properties.
     *
     */
    default Properties getUserProperties() throws IOException {
        final String userPropFile = getUserPropertiesFilename();
        final Properties userProp = new Properties();

        // The stream is closed even if load fails. A missing or unreadable file surfaces as an
        // IOException to the caller.
        try (FileInputStream in = new FileInputStream(userPropFile)) {
            userProp.load(in);
        }

        return userProp;
    }

    /**
     * Gets the name and path of the properties file.
     *
     * @return String name of the properties file
     */
    default String getUserPropertiesFilename() {
        return userPropertiesFilename;
    }

    /**
     * Validates a password.
     *
     * @param saltedPassword Previously salted password.
     * @param password Password to validate.
     * @return true if password used to generate previous password matches test password.
     */
    default boolean isValidPass(String saltedPassword, Object password) {
        return CryptoUtils.isValidPass(saltedPassword, password);
    }

    /**
     * Parses and returns a role list; every field after the first is a role.
     *
     * @param passwordEntry Password entry to parse.
     * @return String list of roles or an empty list if none.
     */
    default List<String> getRoleList(String passwordEntry) {
        // The first field is skipped and the rest are roles, so "x,root.admin,ops" gives
        // [root.admin, ops]. An entry with no separator gives an empty list. String.split drops
        // trailing empty fields, so "x," also gives an empty list. passwordEntry must not be null.
        final String[] split = passwordEntry.split(VALUE_SEPARATOR);
        List<String> roles = new ArrayList<>();
        for (int i = 1, length = split.length; i < length; i++) {
            roles.add(split[i]);
        }

        return roles;
    }

    default LocalUserInfoResponse getLocalUserInfo() throws IOException {
        Properties props = getUserProperties();
        LocalUserInfoResponse resp = new LocalUserInfoResponse();

        // A missing admin entry passes null to isValidPass.
        resp.setAdminPasswordSet(!isValidPass(props.getProperty("admin"), ""));
        resp.setMinimumPasswordLength(getMinimumPasswordLength());

        return resp;
    }

    /**
     * Sets a new password for the specified users from a set of password requests. An exception is thrown on the first error
     * encountered.
     *
     * @param updates Request containing the current admin password and the password updates.
     * @throws Exception If there was an error writing one of the new passwords or trying to sync admin passwords between controllers.
     */
    default void setLocalUserPassword(LocalUserRequest updates) throws Exception {
        final Properties currentUserProps = getUserProperties();
        Properties newUserProps = new Properties(); // new users.properties
        LocalUserPasswordRequest adminRequest = null;

        // comparing the existing admin password to be the provided admin
        // password before any changes are permitted
        if (!isValidPass(currentUserProps.getProperty(ADMIN_USERNAME), updates.getCurrentAdminPassword())) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.passwordFailedValidation, null);
        }

        // Every failure below throws before saveUserProperties, so a rejected batch leaves the
        // file untouched. If a user appears twice, the later request wins, and adminRequest holds
        // the last admin entry.
        for (LocalUserPasswordRequest changeRequest : updates.getUpdates()) {
            final String propValue = currentUserProps.getProperty(changeRequest.getUserName());
            if (propValue == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            } else if (changeRequest.getNewPassword().length() < getMinimumPasswordLength()) {
                String message = "A password was entered for user " + changeRequest.getUserName()
                        + " that did not meet the minimum password length requirement";
                throw new SanModelException(message, null, ApiErrorCodeType.devicemgrerror, ExceptionTypes.incorrectParameter.name());
            } else if (changeRequest.getUserName().equals(ADMIN_USERNAME)) {
                adminRequest = changeRequest;
            }
            // Existing roles are kept; only the salted hash part of the entry is replaced.
            List<String> roles = getRoleList(propValue);
            String newPropValue = CryptoUtils.buildSaltedSha256String(changeRequest.getNewPassword(), roles);
            newUserProps.setProperty(changeRequest.getUserName(), newPropValue);
        }

        // copy other non-updated user properties
        Enumeration<?> users = currentUserProps.propertyNames();
        while (users.hasMoreElements()) {
            String user = (String) users.nextElement();
            // get, not getProperty, so only entries already built from the updates are skipped.
            // All other users keep their stored value unchanged.
            if (newUserProps.get(user) == null) {
                newUserProps.setProperty(user, currentUserProps.getProperty(user));
            }
        }

        // Syncing runs before the local file is saved. If it fails, the local file is left as it was.
        if (adminRequest != null) {
            // If we made it this far, sync admin password between controller nodes as well.
            checkAndSyncPassword(adminRequest, updates);
        }

        // Will save the new user properties, with passwords updated.
        saveUserProperties(newUserProps);
    }
}
