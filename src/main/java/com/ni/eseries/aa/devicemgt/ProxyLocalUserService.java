/*
 * Manages local users on the proxy. It writes user properties to a private temp file and moves it
 * over the users file. It then sends broker messages to reload password hashes and invalidate
 * sessions. It caps the admin password at 30 characters, and keeps a minimum password length in a
 * field that mirrors persisted settings. The constructor loads that length or persists the default
 * of 8.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.HttpServletRequestFilter;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.LocalUserPasswordRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserRequest;
import com.ni.eseries.aa.restapi.beans.LocalUsersMinPasswordRequest;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;

import devmgr.api.model.settings.LocalUsersSettings;
import devmgr.api.model.settings.SettingsConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyLocalUserService implements LocalUserService {
  
  private static final Logger LOG = LoggerFactory.getLogger(ProxyLocalUserService.class);
	private static final String ADMIN_USERNAME = "admin";
	private static final int MAX_PASSWORD_SIZE = 30;
	/**
	 * Starts at 8. The constructor replaces it with the persisted value when one exists.
	 */
	public int minimumPasswordLength = 8;
	
	public ProxyLocalUserService() {
	  persistMinimumPasswordLength();
	}

  @Override
  public void saveUserProperties(final Properties props) throws Exception {
    // Empty properties are not written and are reported as invalidParameter.
    if (props.size() > 0) {
      final Path userPropertiesFile = (new File(getUserPropertiesFilename())).toPath();
      // Properties go to a private temp file first, then move over the users file with
      // REPLACE_EXISTING, so the file is never written in place.
      final Path privateTempFilePath = PrivateFileImpl.createFile("tempUserProperties");
      try {
        try (FileOutputStream tempFileOut = new FileOutputStream(privateTempFilePath.toFile())) {
          props.store(tempFileOut, "");
        }
        
        Files.move(privateTempFilePath, userPropertiesFile, StandardCopyOption.REPLACE_EXISTING);
        
        // Listeners are told only after the file is replaced. The invalidate message carries the
        // current request's session id. Any failure, including in messaging, is logged and wrapped
        // as errorSavingData.
        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
        messageBrokerClient.sendTextMessage("sha256reload", "", 0L);
        messageBrokerClient.sendMessage("invalidatesessions", HttpServletRequestFilter.getSessionId(), 0, Optional.absent());
      } catch (Exception e) {
        LOG.warn("Error updating users.properties file", e);
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, e);
      }
    } else {
      LOG.warn("No properties were found to update to.");
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
    }
  }

	@Override
	public void checkAndSyncPassword(LocalUserPasswordRequest changeRequest, LocalUserRequest request)
			throws SanModelException {
		// Only the admin account is checked. The limit is inclusive, so 30 characters pass and 31
		// are rejected.
		if (changeRequest.getUserName().equals(ADMIN_USERNAME)) {
			if (changeRequest.getNewPassword().length() > MAX_PASSWORD_SIZE) {
				String message = "The admin password cannot exceed 30 characters"; 
				throw new SanModelException(message, null, ApiErrorCodeType.devicemgrerror, ExceptionTypes.incorrectParameter.name());
			}
		}
	}

	@Override
  public void setMinPasswordLength(LocalUsersMinPasswordRequest request) throws Exception {
	  // Accepts 0 through 30 inclusive; for example, 31 or -1 is rejected before anything changes.
	  if (request.getMinimumPasswordLength() < 0 || request.getMinimumPasswordLength() > MAX_PASSWORD_SIZE) {
	    String message = "Minimum password length needs to be between " + 0 + " and " + MAX_PASSWORD_SIZE;
	    throw new SanModelException(message, null, ApiErrorCodeType.devicemgrerror, ExceptionTypes.incorrectParameter.name());
	  }
	  setMinimumPasswordLength(request.getMinimumPasswordLength());
	}
	
	@Override
	public void setMinimumPasswordLength(int minimumPasswordLength) throws Exception {
	  // The field is set before persisting. A persistence failure is only logged, so the in-memory
	  // value can differ from the stored one.
	  this.minimumPasswordLength = minimumPasswordLength;
	  try {
  	  LocalUsersSettings settings = new LocalUsersSettings();
  	  settings.setMinimumPasswordLength(minimumPasswordLength);
      SettingsServiceFactory.getService().updateComponent(settings, false, false);
	  } catch (Exception e) {
	    LOG.warn("Error updating minimum password length persisted settings", e);
	  }
	}
	
	@Override
	public int getMinimumPasswordLength() {
	  return minimumPasswordLength;
	}
	
	private void persistMinimumPasswordLength() {
	  try {
      final AbstractSettingsService service = SettingsServiceFactory.getService();
      // Blocks on the settings future. With no stored local-user settings, the current default is
      // persisted; otherwise the stored value is adopted. Any exception keeps the default.
      LocalUsersSettings settings = service.loadConfiguration().get()
          .getLocalUsersSettings();
      if (settings == null) {
        settings = new LocalUsersSettings();
        settings.setMinimumPasswordLength(minimumPasswordLength);
        service.updateComponent(settings, false, false);
      } else {
        minimumPasswordLength = settings.getMinimumPasswordLength();
      }
    } catch (Exception e) {
      LOG.error("Failed to read persisted minimum password length using default", e);
    }
	}
}
