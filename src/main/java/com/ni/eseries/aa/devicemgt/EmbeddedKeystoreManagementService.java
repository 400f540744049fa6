/*
 * Keeps the on-disk JKS keystore and truststore in step with copies held as records in the storage
 * device's MCR. The truststore is one record shared by both controllers, while the keystore has
 * one record per controller, chosen by the controller captured at construction. The compare
 * methods initialize a missing or unloadable record from disk. Otherwise they compare MD5 hashes,
 * and on a mismatch they copy the MCR bytes to disk and broadcast "sslreload". The save methods go
 * the other way, from disk to MCR, and can post change events or ask the other controller, via the
 * truststoreSyncMCR topic this class also listens on, to pull the truststore. File paths and
 * passwords are reread from the webserver environment properties on every call, and the methods
 * that change state lock the instance.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.utils.SecurityMessageServiceFactory;

import devmgr.api.symbol.MCR_GROUP_ID;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedKeystoreManagementService {

    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedKeystoreManagementService.class);
    /**
     * Both stores live in this one MCR group: the truststore under a single shared key, the
     * keystore under a key per controller.
     */
    private static final MCR_GROUP_ID GROUP_ID = MCR_GROUP_ID.ldapConfiguration;
    /**
     * This instance both sends this topic to the other controller and listens on it; a message
     * makes the receiver pull the MCR truststore to disk.
     */
    private static final String TRUSTSTORE_SYNC_TOPIC = "truststoreSyncMCR";
    private static final String TRUSTSTORE_KEY = "mcrTruststore";
    /**
     * Only listened to here; a message makes this controller push its keystore to the MCR.
     */
    private static final String KEYSTORE_INITIALIZE_MCR_TOPIC = "keystoreInitializeMCR";
    private static final String KEYSTORE_CONTROLLER_A_KEY = "mcrKeystoreControllerA";
    private static final String KEYSTORE_CONTROLLER_B_KEY = "mcrKeystoreControllerB";

    private StorageDevice device;
    /**
     * Stays null when the device manager reports no current manager; every a/B branch below treats
     * null like b, so such an instance reads and writes the controller B keystore key.
     */
    private ManagedPath.ControllerAlias currentController = null;

    public EmbeddedKeystoreManagementService(StorageDevice device) {
        this.device = device;
        //Keep track of which controller is being used.
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
        Optional<ManagedPath.ControllerAlias> currentManager = deviceManager.getCurrentManager();
        if (currentManager.isPresent()) {
            this.currentController = currentManager.get();
        }
        // Listeners are registered once per instance, at construction; the factory keeps a single
        // instance.
        setupListeners();
    }

    /**
     * Deletes only this controller's keystore record; a failure is logged and swallowed, so
     * callers such as removeCertificates carry on.
     */
    public synchronized void resetKeystore() {
        ManagementClientRecordService mcr = new ManagementClientRecordService(this.device);
        try {
            if(this.currentController == ManagedPath.ControllerAlias.a){
                mcr.deleteRecord(GROUP_ID,KEYSTORE_CONTROLLER_A_KEY);
            }else{
                mcr.deleteRecord(GROUP_ID,KEYSTORE_CONTROLLER_B_KEY);
            }
        } catch (Exception e) {
            LOG.error("Unable to remove the keystore from the MCR", e);
            return;
        }
        LOG.debug("Removed the keystore from the MCR");
    }

    /**
     * Description: Compare the truststore from the MCR vs. the truststore on disk
     *
     * Copy the store on disk to the MCR if:
     *      - mcr doesn't exist
     *      - mcr is corrupt
     *
     * Copy the MCR to the disk if:
     *      - mcr != disk
     */
    @SuppressFBWarnings(value="RISKY_CRYPTO", justification="07/12/18:Intentional:jdoe")
    public void compareTruststoreWithMcr() {
        try {
            LOG.debug("ENTERING: compareTruststoreWithMcr()");
            // A missing or unloadable MCR record is rewritten from disk, with no change event and
            // no message to the other controller, and no comparison is made.
            if (doesMcrTruststoreNeedInitialized()) {
                saveTruststoreToMcr(false, false);
                return;
            }
            byte[] truststoreFromMcr = getTruststoreAsBytesFromMcr();
            byte[] truststore = Files.readAllBytes(getTruststoreFile().toPath());
            //MD-5 is only used to compare the contents, not for security.
            MessageDigest messageDigestMD5 = MessageDigest.getInstance("MD5");
            byte[] truststoreFromMcrAsMD5 = messageDigestMD5.digest(truststoreFromMcr);
            messageDigestMD5.reset();
            byte[] truststoreAsMD5 = messageDigestMD5.digest(truststore);
            //Must reset sslMgr if the mcr data is not the same
            if (!Arrays.equals(truststoreFromMcrAsMD5, truststoreAsMD5)) {
                // On a mismatch the MCR copy wins and overwrites the disk file; sslreload is
                // broadcast only if that write succeeded. For example, a corrupt MCR copy is
                // instead overwritten from disk and no reload is sent.
                if (syncTruststoreWithMCR()) {
                    MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
                    messageBrokerClient.sendTextMessage("sslreload","",0L);
                }
            }
        }
        catch(Exception e) {
            // All failures, including an unreadable file or a null record, are logged and
            // swallowed, so this method never throws; the EXITING log line is skipped on error.
            LOG.error("Unable to compare and sync truststore.",e);
            return;
        }
        LOG.debug("EXITING: compareTruststoreWithMcr()");
    }

    /**
     * Description: Compare the keystore from the MCR vs. the keystore on disk
     *
     * Copy the store on disk to the MCR if:
     *      - mcr doesn't exist
     *      - mcr is corrupt
     *
     * Copy the MCR to the disk if:
     *      - mcr != disk
     */
    @SuppressFBWarnings(value="RISKY_CRYPTO", justification="07/12/18:Intentional:jdoe")
    public void compareKeystoreWithMcr() {
        try {
            LOG.debug("ENTERING: compareKeystoreWithMcr()");
            // Same flow as compareTruststoreWithMcr but against this controller's record, and the
            // keystore sync posts no change event.
            if (doesMcrKeystoreNeedInitialized()) {
                saveKeystoreToMcr(false);
                return;
            }
            byte[] keystoreFromMcr = getKeystoreAsBytesFromMcr();
            byte[] keystore = Files.readAllBytes(getKeystoreFile().toPath());
            //MD-5 is only used to compare the contents, not for security.
            MessageDigest messageDigestMD5 = MessageDigest.getInstance("MD5");
            byte[] keystoreFromMcrAsMD5 = messageDigestMD5.digest(keystoreFromMcr);
            messageDigestMD5.reset();
            byte[] keystoreAsMD5 = messageDigestMD5.digest(keystore);
            //Must reset sslMgr if the mcr data is not the same
            if (!Arrays.equals(keystoreFromMcrAsMD5, keystoreAsMD5)) {
                if (syncKeystoreWithMCR()) {
                    MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
                    messageBrokerClient.sendTextMessage("sslreload","",0L);
                }
            }
        }
        catch(Exception e) {
            LOG.error("Unable to compare and sync keystore.",e);
            return;
        }
        LOG.debug("EXITING: compareKeystoreWithMcr()");
    }

    /**
     * Description: Sync the truststore between two controllers.
     *
     * Save the truststore for both controllers at the same time because they are the same
     *
     */
    public synchronized void saveTruststoreToMcr(boolean sendTruststoreChangeEvent, boolean syncToOtherController) {
        // The change event is posted before the file is read, so it goes out even when the save
        // below fails.
        if (sendTruststoreChangeEvent) {
            postTruststoreChangeEvent();
        }
        try {
            byte[] truststoreBytes = Files.readAllBytes(getTruststoreFile().toPath());
            // A disk file that does not load with the configured password is never written, so a
            // loadable MCR copy is not overwritten by it.
            if (isKeystoreOrTruststoreCorrupted(truststoreBytes, getTruststorePassword().toCharArray())) {
                LOG.error("Truststore file is corrupted.");
                return;
            }
            ManagementClientRecordService mcr = new ManagementClientRecordService(device);
            mcr.writeRecord(GROUP_ID, TRUSTSTORE_KEY, truststoreBytes);
        } catch (Exception e) {
            LOG.error("Unable to save the truststore to the MCR", e);
            return;
        }
        LOG.debug("Truststore saved to the MCR.");
        // The other controller is messaged only after a successful write, so the record it pulls
        // holds these bytes; any error above returns before this point.
        if (syncToOtherController) {
            AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
            altMessageBrokerClient.sendTextMessage(TRUSTSTORE_SYNC_TOPIC, "");
        }
    }

    /**
     * Description: Initializes the MCR with the keystore DB on the current controller.
     *
     * The current controller's keystore is not intended to be synced with the alt controller's keystore.
     */
    public synchronized void saveKeystoreToMcr(boolean sendKeystoreChangeEvent) {
        // As with the truststore, the event is posted even if the save then fails; the keystore is
        // never announced to the other controller.
        if (sendKeystoreChangeEvent) {
            postKeystoreChangeEvent();
        }
        try {
            byte[] keystoreBytes = Files.readAllBytes(getKeystoreFile().toPath());
            if (isKeystoreOrTruststoreCorrupted(keystoreBytes, getKeystorePassword().toCharArray())) {
                LOG.error("Keystore file is corrupted.");
                return;
            }
            ManagementClientRecordService mcr = new ManagementClientRecordService(device);
            // Controller a writes the A key; any other value, including null, writes the B key.
            if(this.currentController == ManagedPath.ControllerAlias.a){
                mcr.writeRecord(GROUP_ID, KEYSTORE_CONTROLLER_A_KEY, keystoreBytes);
            }else{
                mcr.writeRecord(GROUP_ID, KEYSTORE_CONTROLLER_B_KEY, keystoreBytes);
            }
        }
        catch(Exception e) {
            LOG.error("Unable to save the keystore to the MCR",e);
            return;
        }
        LOG.debug("Keystore saved to the MCR.");
    }

    /**
     * Description: Read the truststore from the MCR
     */
    private final byte[] getTruststoreAsBytesFromMcr() throws Exception {
        ManagementClientRecordService mcr = new ManagementClientRecordService(this.device);
        byte[] mcrTruststore = mcr.readRecord(GROUP_ID, TRUSTSTORE_KEY);
        // A null record becomes an unexpectedError SanModelException, so callers never hash or
        // load null.
        if (mcrTruststore == null) {
            LOG.error("Truststore MCR is null.");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
        }
        return mcrTruststore;
    }

    /**
     * Description: Read the current controller's keystore from the MCR
     */
    private final byte[] getKeystoreAsBytesFromMcr() throws Exception {
        ManagementClientRecordService mcr = new ManagementClientRecordService(this.device);
        byte[] mcrKeystore;
        if(this.currentController == ManagedPath.ControllerAlias.a){
            mcrKeystore = mcr.readRecord(GROUP_ID, KEYSTORE_CONTROLLER_A_KEY);
        }else{
            mcrKeystore = mcr.readRecord(GROUP_ID, KEYSTORE_CONTROLLER_B_KEY);
        }
        if (mcrKeystore == null) {
            LOG.error("Keystore MCR is null.");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
        }
        return mcrKeystore;
    }

    /**
     * Description: True when the mcr truststore doesn't exist at all, or is corrupted
     */
    private boolean doesMcrTruststoreNeedInitialized() throws Exception {
        boolean doesMcrTruststoreNeedInitialized = true;
        ManagementClientRecordService mcr = new ManagementClientRecordService(device);
        // Worked cases: key absent gives true; key present but the record fails to load with the
        // truststore password gives true; key present and loadable gives false, and the caller
        // then reads the record again to compare it.
        if (mcr.getKeys().contains(TRUSTSTORE_KEY))
            doesMcrTruststoreNeedInitialized = false;
        if (!doesMcrTruststoreNeedInitialized) {
            byte[] truststoreFromMcr = getTruststoreAsBytesFromMcr();
            if (isKeystoreOrTruststoreCorrupted(truststoreFromMcr, getTruststorePassword().toCharArray())) {
                doesMcrTruststoreNeedInitialized = true;
            }
        }
        LOG.info("MCR needs initialized with truststore: {}.", doesMcrTruststoreNeedInitialized);
        return doesMcrTruststoreNeedInitialized;
    }

    /**
     * Description: True when the mcr keystore doesn't exist at all, or is corrupted
     */
    private boolean doesMcrKeystoreNeedInitialized() throws Exception {
        boolean doesMcrKeystoreNeedInitialized = true;
        ManagementClientRecordService mcr = new ManagementClientRecordService(device);
        // The key checked follows currentController, the same way saveKeystoreToMcr picks the key
        // it writes.
        if(this.currentController == ManagedPath.ControllerAlias.a){
            if (mcr.getKeys().contains(KEYSTORE_CONTROLLER_A_KEY))
                doesMcrKeystoreNeedInitialized = false;
        }else{
            if (mcr.getKeys().contains(KEYSTORE_CONTROLLER_B_KEY))
                doesMcrKeystoreNeedInitialized = false;
        }
        if (!doesMcrKeystoreNeedInitialized) {
            byte[] keystoreFromMcr = getKeystoreAsBytesFromMcr();
            if (isKeystoreOrTruststoreCorrupted(keystoreFromMcr, getKeystorePassword().toCharArray())) {
                doesMcrKeystoreNeedInitialized = true;
            }
        }
        LOG.info("MCR needs initialized with keystore: {}.", doesMcrKeystoreNeedInitialized);
        return doesMcrKeystoreNeedInitialized;
    }

    private void setupListeners() {
        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
        try {
            // One non-transacted, auto-acknowledge session serves both consumers.
            Session messageBrokerSession = messageBrokerClient.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic syncTruststoreTopic = messageBrokerSession.createTopic(TRUSTSTORE_SYNC_TOPIC);
            MessageConsumer syncTruststoreConsumer = messageBrokerSession.createConsumer(syncTruststoreTopic);
            // The message content is ignored; any truststoreSyncMCR message triggers a pull of the
            // MCR truststore to disk.
            syncTruststoreConsumer.setMessageListener(new MessageListener() {
                @Override
                public synchronized void onMessage(Message message) {
                    EmbeddedKeystoreManagementService.this.syncTruststoreWithMCR();
                }
            });
            Topic initializeKeystoreTopic = messageBrokerSession.createTopic(KEYSTORE_INITIALIZE_MCR_TOPIC);
            MessageConsumer initializeKeystoreConsumer = messageBrokerSession.createConsumer(initializeKeystoreTopic);
            initializeKeystoreConsumer.setMessageListener(new MessageListener() {
                @Override
                public synchronized void onMessage(Message message) {
                    // Pushes this controller's keystore to the MCR with a change event, then
                    // records a key-generation audit entry.
                    EmbeddedKeystoreManagementService.this.saveKeystoreToMcr(true);
                    SecurityMessageServiceFactory.getSecurityMessageService().logKeyGeneration();
                }
            });
        }
        catch (JMSException e) {
            // A broker failure is only logged, so the service is still built, and any listener not
            // registered before the failure is absent.
            LOG.error("Unable to setup message broker.", e);
        }
    }

    /**
     * Returns true only when the MCR bytes were written to disk. A corrupt MCR copy is instead
     * replaced from disk and false is returned, so callers send no reload.
     */
    private synchronized boolean syncTruststoreWithMCR() {
        LOG.debug("START: Syncing truststore from MCR");
        try {
            byte[] truststoreFromMcr = getTruststoreAsBytesFromMcr();
            if (isKeystoreOrTruststoreCorrupted(truststoreFromMcr, getTruststorePassword().toCharArray())) {
                saveTruststoreToMcr(false, false);
                return false;
            }
            else
                Files.write(getTruststoreFile().toPath(), truststoreFromMcr);
        }
        catch(Exception e) {
            LOG.error("Error caught while syncing truststore from MCR",e);
            return false;
        }
        //Post the truststore change event
        postTruststoreChangeEvent();
        LOG.debug("DONE: Syncing truststore from MCR");
        return true;
    }

    /**
     * Same as syncTruststoreWithMCR, except that no change event is posted after the disk write.
     */
    private synchronized boolean syncKeystoreWithMCR() {
        LOG.debug("START: Syncing keystore from MCR");
        try {
            byte[] keystoreFromMcr = getKeystoreAsBytesFromMcr();
            if (isKeystoreOrTruststoreCorrupted(keystoreFromMcr, getKeystorePassword().toCharArray())) {
                saveKeystoreToMcr(false);
                return false;
            }
            else
                Files.write(getKeystoreFile().toPath(), keystoreFromMcr);
        }
        catch(Exception e) {
            LOG.error("Error caught while syncing keystore from MCR",e);
            return false;
        }
        LOG.debug("DONE: Syncing keystore from MCR");
        return true;
    }

    /** Retrieve the truststoreFile
     */
    private File getTruststoreFile() {
        // Properties are reloaded on every call, so a changed path takes effect on the next call;
        // if truststoreFile is missing, new File(null) throws NullPointerException, which every
        // caller's catch block logs.
        Properties properties = new Properties();
        properties = InitServlet.loadWebserverEnvProperties(properties);
        return new File(properties.getProperty("truststoreFile"));
    }

    /** Retrieve the truststorePassword
     */
    private String getTruststorePassword() {
        Properties properties = new Properties();
        properties = InitServlet.loadWebserverEnvProperties(properties);
        // A missing property gives null, and the caller's toCharArray then throws
        // NullPointerException.
        return properties.getProperty("truststorePassword");
    }

    /** Retrieve the keystoreFile
     */
    private File getKeystoreFile() {
        Properties properties = new Properties();
        properties = InitServlet.loadWebserverEnvProperties(properties);
        return new File(properties.getProperty("keystoreFile"));
    }

    /** Retrieve the keystorePassword
     */
    private String getKeystorePassword() {
        Properties properties = new Properties();
        properties = InitServlet.loadWebserverEnvProperties(properties);
        return properties.getProperty("keystorePassword");
    }

    private void postKeystoreChangeEvent() {
        //Generate event
        EventGenerator.generateKeystoreChangeEvent(this.device.getId());
    }

    private void postTruststoreChangeEvent() {
        //Generate event
        EventGenerator.generateTruststoreChangeEvent(this.device.getId());
    }

    /**
     * A store counts as corrupted whenever it cannot be loaded as JKS with the given password, so
     * a wrong password is reported the same way as damaged bytes.
     */
    private boolean isKeystoreOrTruststoreCorrupted(byte[] keystoreBytes, char[] password) {
        // try-with-resources closes the stream; reaching the return means the load succeeded.
        try (InputStream in = new ByteArrayInputStream(keystoreBytes)) {
            KeyStore keystore = KeyStore.getInstance("JKS");
            keystore.load(in, password);
            return false;
        }
        catch(CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
            LOG.error("The keystore or truststore is corrupted.",e);
            return true;
        }
    }
}
