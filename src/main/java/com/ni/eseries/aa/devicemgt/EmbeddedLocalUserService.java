/*
 * Keeps the local user properties and the minimum password length in management client record
 * (MCR) entries of the storage device, and mirrors the properties into the local user.properties
 * file. Each write goes to the MCR first. A text message on the alternate broker then tells the
 * other controller, whose topic listeners re-read the record. The local side rewrites its file
 * from the MCR and announces a hash reload. compareRecords reconciles the file with the MCR and
 * seeds the MCR when it is empty. The minimum length is cached in a field and refreshed from its
 * record, and admin password changes are also pushed to the array through the security service.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.loem.aa.webserver.utils.CryptoUtils;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMPasswordManager;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelExceptionMapper;
import com.ni.eseries.aa.restapi.HttpServletRequestFilter;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.LocalUserPasswordRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserRequest;
import com.ni.eseries.aa.restapi.beans.LocalUsersMinPasswordRequest;
import com.ni.eseries.aa.restapi.beans.PasswordSetRequest;
import com.ni.eseries.aa.utils.PasswordCheckingLevel;

import devmgr.api.symbol.MCR_GROUP_ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles storing local user information
 * 
 * Provides a method to save the user properties in the MCR and notify other controllers 
 * 
 *
 */
public class EmbeddedLocalUserService implements LocalUserService, EmbeddedLocalUsersMXBean {
	private static final Logger LOG = LoggerFactory.getLogger(EmbeddedLocalUserService.class);
	/**
	 * Record key under the ldapConfiguration group that holds the Java-serialized user Properties.
	 */
	private static final String USER_PROPERTIES_KEY = "LOCALUSERS";
	private static final String USER_PROPERTIES_SYNC_TOPIC = "localuserssyncmcr"; 
	/**
	 * Record key under the same group that holds the minimum length as a 4-byte int.
	 */
	private static final String MIN_PASSWORD_KEY = "MINPASSSWORDLENGTH";
	private static final String MIN_PASSWORD_LENGTH_SYNC_TOPIC = "minpasswordlengthsync";
	private static final String ADMIN_USERNAME = "admin"; 
	/**
	 * Upper bound for both the admin password and the minimum password length, inclusive: 30
	 * characters pass and 31 are rejected.
	 */
	private static final int MAX_SYMBOL_PASSWORD_SIZE =  30;
	/**
	 * Cached minimum length, 8 until a value is written here or read from the MCR record.
	 */
	public int minimumPasswordLength = 8;
	private StorageDevice device = null;
	public static final String JMX_OBJECT_NAME = "com.ni.eseries:type=EmbeddedLocalUserService,name=LocalUserService";
	
	

	/**
	 * Constructor
	 * @param device - A storage device
	 */
	EmbeddedLocalUserService(StorageDevice device) {
		// Listeners are set up before the MBean is registered, so sync messages are handled from
		// construction on.
		this.device = device;
		setupListeners();
		initMBean();
	}
	
	private void initMBean() {
	    try {

            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                    ObjectName name = new ObjectName(JMX_OBJECT_NAME);
                    try { 
                        // Any MBean already registered under this name is removed first so this
                        // instance can take the name; a failure here, such as none being
                        // registered, is ignored.
                        server.unregisterMBean(name);
                    } catch (Throwable ignore){};
                    server.registerMBean(this, name);
            } catch (Throwable ex) {
                LOG.info("Unable register embedded local user service MBean",ex);            
            }

        } catch (Throwable t) {
            LOG.info("Unable register embedded local user service MBean",t);
        }
	}
	
	@Override
	public void saveUserProperties(Properties props)
			throws Exception {
		// The interface path both notifies the other controller and invalidates sessions after the
		// local file is rewritten.
		saveUserProperties(props, true, true); 
	}
	
	@Override
	public void checkAndSyncPassword(LocalUserPasswordRequest changeRequest, LocalUserRequest request) throws SanModelException {
		// Only the admin account is mirrored to the array password; other users return without any
		// checks.
		if (changeRequest.getUserName().equals(ADMIN_USERNAME)) {
			// Do some input checking
			if(changeRequest.getNewPassword().length() > MAX_SYMBOL_PASSWORD_SIZE) {
				String message = "The admin password cannot exceed 30 characters";
				throw new SanModelException(message, null, ApiErrorCodeType.devicemgrerror, ExceptionTypes.incorrectParameter.name());
	        }
			
			// The current password comes from the user request and the new one from the change
			// request.
			syncSAPassword(request.getCurrentAdminPassword(), changeRequest.getNewPassword()); 
		}
	}
	
	@Override
	public void setMinPasswordLength(LocalUsersMinPasswordRequest request) throws Exception {
		// Both bounds are inclusive, so 0 and 30 are accepted while -1 or 31 throw.
		if (request.getMinimumPasswordLength() >= 0 && request.getMinimumPasswordLength() <= MAX_SYMBOL_PASSWORD_SIZE) {
			setMinimumPasswordLength(request.getMinimumPasswordLength()); 
		} else {
			String message = "Minimum password length needs to be between 0 and 30";
			throw new SanModelException(message, null, ApiErrorCodeType.devicemgrerror, ExceptionTypes.incorrectParameter.name());
		}
	}

	@Override
	public void setMinimumPasswordLength(int minimumPasswordLength) throws Exception {
		setMinimumPasswordLength(minimumPasswordLength, true); 
	}
	
	@Override
	public int getMinimumPasswordLength() {
		return minimumPasswordLength; 
	}
	
    void setupListeners() { 
        try {
            MessageBrokerClient client = MessageBrokerClient.getInstance(); 
            // The session is left open, so its consumers keep firing for every message on the two
            // topics.
            Session msgBrokerSession = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            
        	Topic syncMcrMessage = msgBrokerSession.createTopic(USER_PROPERTIES_SYNC_TOPIC);
        	Topic syncMinPassword = msgBrokerSession.createTopic(MIN_PASSWORD_LENGTH_SYNC_TOPIC);
            
            // A user-properties message rewrites the file from the MCR and invalidates sessions,
            // while a length message only refreshes the cached length.
            msgBrokerSession.createConsumer(syncMcrMessage).setMessageListener(message -> syncUserProps(true));
            msgBrokerSession.createConsumer(syncMinPassword).setMessageListener(message -> syncMinPassword());
        } catch (JMSException e) {
            LOG.warn("Caught exception setting up LDAP config listener", e);
        }
    }

	/**
	 * Sync user.properties from the management client service on another controller
	 */
	void syncUserProps(boolean invalidate) { 
		LOG.info("Syncing user.properties from MCR record");
		Properties mcrProps = getMcrProps();
		// An empty result means no record or a read failure, and the file is then left as it is.
		if (mcrProps.size() > 0 ) {
			// Write props back to user.properties
				File propertiesFile = new File( getUserPropertiesFilename() );
				try (FileOutputStream propsFile = new FileOutputStream(propertiesFile)) {
					// store replaces the whole file with the MCR contents, so entries found only
					// in the file are dropped.
					mcrProps.store(propsFile, "");
					MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
					// Announces the file change on the local broker so the password hashes are
					// reloaded.
					messageBrokerClient.sendTextMessage("sha256reload", "",0L);
					if (invalidate) { 
						messageBrokerClient.sendMessage("invalidatesessions", HttpServletRequestFilter.getSessionId(), 0, Optional.absent()); 
					}
				} catch (Exception e) { 
					LOG.warn("Error caught while syncing record from MCR", e); 	
				}
		}
		LOG.info("DONE: Syncing user.properties from MCR record");
	}
	
	void syncMinPassword() {
	    int length = getMcrMinimumPasswordLength();
	    
	    // -1 comes back when the record is missing or unreadable, and the cached value is then
	    // kept.
	    if (length != -1) {
	    	minimumPasswordLength = length;
	    }
	}
	
	/**
	 * Comparison of what is in the file versus the MCR to sync up if different
	 */
	public void compareRecords() {
		try {
			Properties fileProps = getUserProperties();
			Properties mcrProps = getMcrProps(); 
			// With no MCR record, the file seeds it; with a differing record, the MCR wins and
			// overwrites the file; equal contents need no action.
			if (mcrProps.size() == 0 && fileProps.size() > 0) {
				// No record in the MCR yet
				saveUserProperties(fileProps, false, false); 
			} else if (mcrProps.size() > 0 && !fileProps.equals(mcrProps)) {
				// If there is a difference we should sync up with the mcr
				syncUserProps(false); 
			}
			// Runs on every path that does not throw, refreshing the cached minimum length.
			syncMinPassword();
		} catch (Exception e) {
			LOG.warn("Error processing local user comparison", e);
		}
	}
	
	Properties getMcrProps() { 
		Properties props = new Properties();
		ManagementClientRecordService mcr = new ManagementClientRecordService(device);
	    try {
			// byteArrayToProps also returns empty properties on bad data, so every failure here
			// yields an empty result.
			props = byteArrayToProps(mcr.readRecord(MCR_GROUP_ID.ldapConfiguration, USER_PROPERTIES_KEY));
		} catch (Exception e) {
			LOG.warn("Caught exception reading MCR properties for local users returning empty properties", e);
		} 
	    return props;
	}
	
	int getMcrMinimumPasswordLength() {
        int length = -1; 
        ManagementClientRecordService mcr = new ManagementClientRecordService(device);
        try {
            // Reads the first 4 bytes as a big-endian int, as written by setMinimumPasswordLength;
            // a shorter record throws and -1 is returned.
            length = ByteBuffer.wrap(mcr.readRecord(MCR_GROUP_ID.ldapConfiguration, MIN_PASSWORD_KEY)).getInt();
        } catch (NoSuchElementException e) { 
            LOG.warn("Element not found while getting minimum password length: {}", e.getMessage()); 
        } catch (Exception e) {
            LOG.warn("Exception while getting minimum password length", e);
        }
        return length;
	}
	
	
	/**
	 * Save the user properties and send a message to the other controller
	 * 
	 * @param props - The user properties to save
	 */
	void saveUserProperties(Properties props, boolean sendMessage, boolean invalidate) throws Exception {
		ManagementClientRecordService mcr = new ManagementClientRecordService(device);
		byte[] bytes = propsToByteArray(props); 
		// Null means serialization failed, and nothing is written to the MCR.
		if(null == bytes) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null); 
		}
		// The record is written before the message is sent, so the other controller's listener
		// reads the new contents.
		mcr.writeRecord(MCR_GROUP_ID.ldapConfiguration, USER_PROPERTIES_KEY, bytes);
		if (sendMessage) { 
			sendSyncMessage(USER_PROPERTIES_SYNC_TOPIC); 
		}
		// The local file is rebuilt from the record just written, not from props directly.
		syncUserProps(invalidate); 
	}
	
	@Override
	public void unsaltAdminPassword() {
		try {
		LOG.info("Unsalting admin password"); 
		// Decrypts the stored admin password and stores it unsalted, which notifies the other
		// controller but keeps sessions.
		String adminPassword = SAMPasswordManager.getInstance().decryptPassword();
			updateAdminPassword(adminPassword, true, false);
		} catch (Exception e) { 
			LOG.warn("Error unsalting admin password", e);
		}
		
	}
	
	public void updateAdminPassword(String password, boolean invalidateSessions) {
		// The two-argument form takes the salted path.
		updateAdminPassword(password, invalidateSessions, true); 
	}
	
	public void updateAdminPassword(String password, boolean invalidateSessions, boolean salt) {
		try {
			Properties props = getUserProperties();
			String currentAdminProp = props.getProperty("admin"); 
			// No admin entry means there is no account to update.
			if (currentAdminProp == null) {
				return; 
			}
			if (!salt) {
				// The unsalted hash is always written and broadcast, and it keeps the role list
				// taken from the current entry.
				String adminProp = CryptoUtils.buildSha256String(password, getRoleList(currentAdminProp)); 
				props.setProperty("admin", adminProp); 
				saveUserProperties(props, true, invalidateSessions); 
			} else if (!CryptoUtils.isValidPass(currentAdminProp, password)){
				String adminProp = CryptoUtils.buildSaltedSha256String(password, getRoleList(currentAdminProp)); 
				props.setProperty("admin", adminProp); 
				saveUserProperties(props, false, invalidateSessions); 
			}
		} catch (Exception e) {
			LOG.info("Caught exception in updateAdminPassword", e); 
		}
	}
	
	
	void syncSAPassword(String currentPassword, String newPassword) throws SanModelException {
		try {
			SecurityService service  = device.getSecurityService(); 
			// Without a security service the array password is left unchanged. An error is
			// logged and thrown, so the caller learns of a failed sync.
			if (service != null) {
				PasswordSetRequest request = new PasswordSetRequest(); 
				request.adminPassword = true;
				request.currentAdminPassword = currentPassword;
				request.newPassword = newPassword; 
				service.setRWPassword(request, PasswordCheckingLevel.none);
			}
		} catch (Exception e) {
			LOG.info("Caught exception syncing SA password", e); 
			// Failures are logged and rethrown as a SanModelException through the mapper.
			throw new SanModelExceptionMapper().apply(e);
		}
	}

	@Nullable
	byte[] propsToByteArray(Properties props) {
		byte[] bytes = null; 
		// Serializes the whole Properties object, and byteArrayToProps reads this form back.
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = new ObjectOutputStream(bos)) {
		  out.writeObject(props);
		  out.flush();
		  bytes = bos.toByteArray();
		} catch (Exception e) {
			LOG.warn("Exception caught while processing properties", e); 
		}
		return bytes; 
	}
	
	Properties byteArrayToProps(byte[] bytes) {
		Properties props = new Properties(); 
		try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		  ObjectInput in = new ObjectInputStream(bis) {
			  @Override
			  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				  String name = desc.getName();
				  if (!Properties.class.getName().equals(name) && !Hashtable.class.getName().equals(name)) {
					  throw new InvalidClassException(name, "Unexpected class in properties record");
				  }
				  return super.resolveClass(desc);
			  }
		  }) {
			props = (Properties) in.readObject();
		} catch (Exception e) {
			LOG.warn("Exception caught while processing byte array", e); 
		}
		return props; 
	}
	
	/**
	 * Send a sync message on the alternate message broker
	 * @param topic - The topic to send the message
	 */
	void sendSyncMessage(String topic) {
		// Sends on the alternate broker, while setupListeners consumes through
		// MessageBrokerClient.
		AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
		altMessageBrokerClient.sendTextMessage(topic, ""); 
	}

	/** 
	*
	* Set the minimum password length on both controllers 
	* @param sendMessage - send a message to the other controller if true
	* @throws Exception - Something went wrong
	*/
    public void setMinimumPasswordLength(int minimumPasswordLength, boolean sendMessage) throws Exception {
        ManagementClientRecordService mcr = new ManagementClientRecordService(device);
        // Encodes the length as 4 big-endian bytes, so 8 becomes 00 00 00 08, which is the form
        // getMcrMinimumPasswordLength decodes.
        byte[] bytes = ByteBuffer.allocate(4).putInt(minimumPasswordLength).array(); 
        mcr.writeRecord(MCR_GROUP_ID.ldapConfiguration, MIN_PASSWORD_KEY, bytes);
        if(sendMessage) { 
            sendSyncMessage(MIN_PASSWORD_LENGTH_SYNC_TOPIC);
        }
        // The cache changes only after the record write succeeds; no range check is made here,
        // since only setMinPasswordLength checks bounds.
        this.minimumPasswordLength = minimumPasswordLength;
    }

}
