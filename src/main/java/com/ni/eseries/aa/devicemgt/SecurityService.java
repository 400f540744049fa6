/*
 * Checks, validates and changes a storage device's two passwords: the read-write admin password
 * and the read-only view password. Each method borrows an FTClient from the device's connection
 * pool in try-with-resources and sends named calls through it. checkPasswordStatus turns the
 * device's answer to the view-password digest request into a two-flag PasswordStatusResponse. When
 * the device rejects that request as unsupported, it falls back to validateRWPassword with an
 * empty password. The setters check the new password locally, encrypt it together with the current
 * admin password, and send it. Only a successful read-write change also updates the device object
 * and saves the device manager.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.PasswordStatusResponse;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.PasswordSetRequest;
import com.ni.eseries.aa.utils.PasswordChecker;
import com.ni.eseries.aa.utils.PasswordCheckingLevel;

import devmgr.api.security.SymbolSecurity;
import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAViewPasswordDigest;
import devmgr.api.symbol.SAViewPasswordDigestReturned;
import devmgr.api.symbolutils.ByteUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityService {


    /**
     * Device shared by every method; it supplies the connection pool, password encryption and the
     * stored admin password.
     */
    StorageDevice device;
    private static final Logger LOG = LoggerFactory.getLogger(SecurityService.class);

    public SecurityService(StorageDevice device) {
        this.device = device;
    }

    /**
     * Maps the outcome to the response flags: ok gives (true, true) and uninitialized gives (true,
     * false), while adminPasswordNotSet and every other code give (false, false). Failures of the
     * digest call never propagate; only getting or closing the client can throw.
     */
    public PasswordStatusResponse checkPasswordStatus() throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode;
            try {
                SAViewPasswordDigestReturned r = (SAViewPasswordDigestReturned) client.call("getSAViewPasswordDigest", null);
                returnCode = r.getReturnCode();
            } catch (SanModelException e) {
                // Example: the device does not support the digest call and accepts the empty
                // password, so the code is adminPasswordNotSet and the result is (false, false);
                // if the empty password is refused, the code is uninitialized and the result is
                // (true, false).
                if (e.getCode().equals(ExceptionTypes.callNotSupportedOnStorageDevice.name())){
                    // digest retrieval not supported, so fall back to testing the empty password
                    boolean isBlank = this.validateRWPassword("");
                    returnCode = isBlank ? ReturnCode.adminPasswordNotSet : ReturnCode.uninitialized;
                } else {
                    returnCode=ReturnCode.__UNDEFINED;
                }
            } catch (Exception e) {
                LOG.info("Error checking password status", e);
                returnCode=ReturnCode.__UNDEFINED;
            }

            switch (returnCode) {
                case ok:
                    return new PasswordStatusResponse(true, true);
                case adminPasswordNotSet:
                    return new PasswordStatusResponse(false, false);
                case uninitialized:
                    return new PasswordStatusResponse(true, false);
                default:
                    return new PasswordStatusResponse(false, false);
            }
        }
    }

    public void setRWPassword(PasswordSetRequest newPassword) throws Exception {
        setRWPassword(newPassword, null);
    }

    /**
     * A null level is passed to PasswordChecker unchanged. Validation happens before any
     * connection is opened, so a rejected password never reaches the device.
     */
    public void setRWPassword(@Nonnull PasswordSetRequest newPassword, @Nullable PasswordCheckingLevel level) throws Exception {
        boolean valid = PasswordChecker.validatePassword(newPassword.newPassword, level);
        if (!valid) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.passwordFailedValidation, null);
        }
        String old = newPassword.currentAdminPassword;
        EncryptedPassword encryptedPassword = device.encryptArrayPassword(old, newPassword.newPassword);
        try (FTClient client = device.getConPool().getFTClient()) {
            //this needs to be called so that we have the correct mgmt session
            client.setPassword(newPassword.currentAdminPassword);
            // Any code other than ok is turned into an exception, so the stored password and the
            // saved device list are left untouched.
            ReturnCode returnCode = (ReturnCode) client.call("setSAPassword", encryptedPassword);
            if (returnCode != ReturnCode.ok){
                throw SanModelException.mkSymbolException(returnCode);
            } else{
                // The new password is recorded only after the device confirms the change, which
                // keeps later connections in step with the array.
                device.setPassword(newPassword.newPassword);

                // persist the managed device with its new password
                DeviceManagerFactory instance = DeviceManagerFactory.getInstance();
                // If either the factory instance or its device manager is null, the save is
                // skipped without an error.
                if (instance != null) {
                    DeviceManager deviceManager = instance.getDeviceManager();
                    if (deviceManager != null) {
                        deviceManager.save();
                    }
                }
            }
        }
    }

    public void setROPassword(PasswordSetRequest newPassword) throws Exception {
        setROPassword(newPassword, null);
    }

    /**
     * Unlike the read-write setter, this neither sets the client password nor updates or saves the
     * device's stored password.
     */
    public void setROPassword(
            PasswordSetRequest newPassword,
            @Nullable PasswordCheckingLevel level
    ) throws Exception {
        boolean valid = PasswordChecker.validatePassword(newPassword.newPassword, level);
        if (!valid) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.passwordFailedValidation, null);
        }
        String old = newPassword.currentAdminPassword;
        EncryptedPassword encryptedPassword = device.encryptArrayPassword(old, newPassword.newPassword);
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode = (ReturnCode) client.call("setSAViewPassword", encryptedPassword);
            if (returnCode != ReturnCode.ok) {
                throw SanModelException.mkSymbolException(returnCode);
            }
        }
    }

    /**
     * Returns true only when the digest request answers ok and the password matches the salted
     * digest. Any Throwable, including a failed cast or a connection error, is logged and yields
     * false.
     */
    public boolean validateROPassword(String password){
        boolean ret = false;
        try (FTClient client = device.getConPool().getFTClient()) {
            Object ob = client.call("getSAViewPasswordDigest", null);
            SAViewPasswordDigestReturned calRet = (SAViewPasswordDigestReturned) ob;
            ReturnCode returnCode = calRet.getReturnCode();
            if (ReturnCode.ok == returnCode){
                SAViewPasswordDigest digest = calRet.getViewPasswordDigest();
                // Salt and digest arrive as hex strings and must be converted to bytes before the
                // comparison.
                byte[] salt = ByteUtils.hexStringToByteArray(digest.getSalt());
                byte[] digbits = ByteUtils.hexStringToByteArray(digest.getDigest());
                ret = SymbolSecurity.validateSecureMessage(password, salt, digbits);
            }
        } catch( Throwable t) {
            LOG.info("Unexpected error in security service", t);
            ret = false;
        }


        return ret;
    }

    /**
     * Asks the device to accept the given password on this client's session; the result is true
     * only for ok, and any error is logged and yields false.
     */
    public boolean validateRWPassword(String password){

        boolean ret = false;
        try (FTClient client = device.getConPool().getFTClient()) {
            client.setPassword(password);
            ReturnCode returnCode = (ReturnCode) client.call("validatePassword", null);
            ret = returnCode==ReturnCode.ok;
        } catch (Throwable t) {
            LOG.info("Unexpected error in security service", t);
            ret = false;
        }
        return ret;
    }

}
