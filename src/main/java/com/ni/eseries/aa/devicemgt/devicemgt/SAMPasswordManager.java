package com.ni.eseries.aa.devicemgt.devicemgt;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.ni.eseries.aa.devicemgt.EmbeddedLocalUserService;
import com.ni.eseries.aa.devicemgt.FileWatchService;
import com.ni.eseries.aa.devicemgt.LocalUserServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.utils.SecurityMessageServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

/**
 * Manages reading the SAM password and providing it to the StorageDevice. In Dom0 only, this will watch for changes to
 * the SAM password file and read the encryption key from EOS.
 */
public class SAMPasswordManager implements FileWatchService.FileWatchCallback {
    /** Directory where the MSW generated files are found */
    public static final File MSW_SUPPORT_DIRECTORY = new File("/run/eseries-msw-support");

    private static final String FILE_ENCODING = "UTF-8";
    private static final String PASSWORD_ENCODING = "UTF-16";
    private static final String PASSWORD_PROPERTY = "symbol.password";
    private static final String USR_BIN_DIRECTORY = "/usr/bin";
    private static final String HWL_COMMAND_LINE = "hwlCommandLine";
    private static final String PASSWORD_FILE = "eulaAcceptance";
    private static final String IN_LOCKDOWN_FILE = "inLockdown";
    private static final int FILE_SUPPORTED_VERSION = 2;
    private static final int KEY_SUPPORTED_VERSION = 2;
    private static final int BUFFER_SIZE = 512;
    private static final String HEX_CHARACTERS = "0123456789ABCDEFabcdef";
    private static final int VERSION_BYTES = 2;
    private static final int LENGTH_BYTES = 2;
    private static final int INITIAL_VECTOR_BYTES = 16;
    private static final int MAX_ATTEMPTS = 30;
    private static final long ATTEMPT_INTERVAL = 10000;
    private static final String PASSWORD_KEY_HOST = "eos-this";
    private static final int PASSWORD_KEY_PORT = 9012;
    private static final String ENCRYPTION_KEY_TYPE = "AES";
    private static final String ENCRYPTION_SCHEME = "AES/CBC/PKCS5Padding";
    private static final String EMPTY_PASSWORD = "";
    private static final String READ_THREAD_NAME = "SYMbolPasswordRead";

    /** Singleton instance */
    private static SAMPasswordManager instance = null;

    /** StorageDevice to set the password on. */
    private StorageDevice device;
    /** Logger for status messages */
    private Logger logger;
    /** The SYMbol password */
    private String password = null;
    /** Encoding to decrypt data from the file */
    private Charset fileEncoding = null;
    /** Encoding of password */
    private Charset passwdEncoding = null;
    /** Thread used to read the SAM password */
    private Thread readThread = null;
    /** Lock protecting readThread */
    private final Object readThreadLock = new Object();
    /** Future set when the password is first available. */
    private final SettableFuture<Boolean> passwordAvailableFuture = SettableFuture.create();
    /**
     * indicator that we won't be able to read the SAM password. This will be used when controller is in lockdown
     * state.
     */
    private boolean inLockdown = false;

    /**
     * Sets the singleton instance, if it is not already set. Will throw an exception if it has already been called.
     * 
     * @param device StorageDevice to set the SYMbol password on
     * @param properties Read the password from this properties if set
     * @param logger Logger to report status
     * @return The singleton instance
     */
    synchronized public static SAMPasswordManager initialize(StorageDevice device, Properties properties,
            Logger logger) {

        // A second call throws, so the device, properties and logger are fixed for the process;
        // getInstance() returns null until this has run once.
        if (instance != null) {
            throw new IllegalStateException("SAMPasswordManager already initialized");
        }

        instance = new SAMPasswordManager(device, properties, logger);

        return instance;
    }

    /**
     * @return The singleton instance
     */
    synchronized public static SAMPasswordManager getInstance() {
        return instance;
    }

    /** Use initialize() to create or getInstance() to reference singleton instance, do not use constructor directly */
    private SAMPasswordManager(StorageDevice device, Properties properties, Logger logger) {
        this.device = device;
        this.logger = logger;

        // This will not fail
        try {
            // UTF-8 and UTF-16 are charsets every Java platform must support, so the
            // default-charset fallbacks are not reached in practice.
            this.fileEncoding = Charset.forName(FILE_ENCODING);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            logger.warn("File charset encoding not found: " + e.getMessage());
            this.fileEncoding = Charset.defaultCharset();
        }

        // This will not fail
        try {
            this.passwdEncoding = Charset.forName(PASSWORD_ENCODING);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            logger.warn("Password charset encoding not found: " + e.getMessage());
            this.passwdEncoding = Charset.defaultCharset();
        }

        // Check if the password is set in the properties
        String configPassword = properties.getProperty(PASSWORD_PROPERTY);
        // A configured password wins: no read thread and no file watch are started, and the
        // availability future completes at once.
        if (configPassword != null) {
            logger.info("SYMbol password set from properties");
            setPassword(configPassword);
            return;
        }

        // Password not set in properties, see if we are running in Dom0 by checking if HWL is present
        File checkFile = new File(USR_BIN_DIRECTORY, HWL_COMMAND_LINE);
        // With neither the property nor hwlCommandLine, nothing here sets a password, so the
        // future stays pending and isAvailable() stays false.
        if (!checkFile.exists()) {
            logger.info("SAM password manager not running in Dom0");
            return;
        }

        // Set the password asynchronously
        startReadThread();

        // Register for password file changes
        FileWatchService watchService = FileWatchService.getService(SAMPasswordManager.MSW_SUPPORT_DIRECTORY);
        if (watchService != null) {
            // Every change notification starts a read, including a deletion; that read then fails
            // with "not found" and retries until the file reappears or attempts run out.
            watchService.addFile(PASSWORD_FILE, this);
        } else {
            logger.error("Error starting the SYMbol password file watcher service");
        }

    }

    /**
     * Called from FileWatchService when the password file changes.
     * 
     * @param change The type of change
     * @param file The filename
     */
    @Override
    public void fileChange(FileWatchService.FileWatchChange change, String file) {
        logger.info("SYMbol password file change: {}", change);
        startReadThread();
    }

    /**
     * Update the SYMbol password for the storage device.
     * 
     * @param newPassword The new password
     */
    private void setPassword(String newPassword) {
        this.password = newPassword;
        this.device.setPassword(newPassword);
        // Indicate password is available
        if (!passwordAvailableFuture.isDone()) {
            passwordAvailableFuture.set(true);
        }
    }

    /**
     * @return Future that will be set when the password is first available.
     */
    public ListenableFuture<Boolean> getPasswordAvailableFuture() {
        return passwordAvailableFuture;
    }

    /**
     * Returns true if the password has been successfully read and decrypted.
     * 
     * @return true if the password is available
     */
    public boolean isAvailable() {
        // An empty password still counts as available, since only null means "not read yet".
        return (this.password != null);
    }

    /** Start the read thread, if it isn't already running */
    synchronized private void startReadThread() {
        // At most one read thread runs at a time. A change notified while a read is running starts
        // nothing, so that running read's result stands.
        synchronized (readThreadLock) {
            if (readThread != null) {
                return;
            }

            // Start a background thread to read the password
            this.readThread = new Thread(READ_THREAD_NAME) {
                @Override
                public void run() {
                    try {
                        readPassword();
                    } finally {
                        synchronized (readThreadLock) {
                            // Cleared under the same lock so that the next file change can start a
                            // fresh thread.
                            readThread = null;
                        }
                    }
                }
            };
            // A daemon thread, so a read still retrying does not keep the JVM alive.
            readThread.setDaemon(true);
            readThread.start();
        }
    }

    /** Background thread that reads SAM password and tries to get the encryption key */
    private void readPassword() {

        String decryptedPassword;
        boolean success = false;
        String prevError = null;

        // Reset for each run so an earlier lockdown does not block this one; readKey sets it to
        // end the loop early.
        inLockdown = false;      
        // At most 30 attempts 10 s apart, about five minutes, after which reading waits for the
        // next file change.
        for (int i = 0; !inLockdown && !success && i < MAX_ATTEMPTS; ++i) {
            try {
                // Get the password
                decryptedPassword = decryptPassword();

                // Log if this is the first password read or if it changed
                if (this.password == null) {
                    logger.info("SYMbol password initialized");
                } else if (!this.password.equals(decryptedPassword)) {
                    logger.warn("SYMbol password changed");
                    // If the password became empty, then that is an indication that the admin password has been reset.
                    if (decryptedPassword.isEmpty()) {
                        SecurityMessageServiceFactory.getSecurityMessageService().logAdminPasswordReset();
                        logger.info("Admin password reset.");
                    }
                }
                // This runs before the status and local-user updates. If either of those throws,
                // the attempt is retried and the same password is set again.
                setPassword(decryptedPassword);

                // It is possible that StorageDevice found the password file, but we couldn't read the
                // password file or get the decryption key. So set the status at this point.
                device.setPasswordStatus(PasswordStatus.valid);

                // A failed cast or update lands in the catch below and causes a retry.
                if (device.getGraph() != null) {
                    // Update the password in the local user table since device was ready at startup.
                    EmbeddedLocalUserService embeddedLocalUserService =
                            (EmbeddedLocalUserService) LocalUserServiceFactory.getService();
                    embeddedLocalUserService.updateAdminPassword(decryptedPassword, true);
                }
                success = true;
            } catch (Exception e) {
                String error = e.getMessage();
                // Don't log the same error over and over again
                if (prevError == null || !prevError.equals(error)) {
                    logger.warn("Error reading SYMbol password: {}", error);
                    prevError = error;
                }
            }

            // Sleep and try again, if needed
            if (!success) {
                try {
                    Thread.sleep(ATTEMPT_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop by posing as success; the password keeps its
                    // previous value.
                    success = true;
                }
            }
        }
    }

    /**
     * Decrypt the SAM password. Instantiates the EncrytpedPassword class as needed.
     * 
     * @return The decrypted password. If there is no password set, then this returns an empty string.
     * @throws Exception if there is an error reading the file or getting the encryption key
     */
    public String decryptPassword() throws Exception {
        EncryptedPassword encryptedPasswd = readFile();

        // if there is no password then password will be an empty string
        if (!encryptedPasswd.isPasswordSet()) {
            return EMPTY_PASSWORD;
        }

        readKey(encryptedPasswd);
        return encryptedPasswd.decrypt();
    }

    /**
     * Read and parse the encrypted password file
     * 
     * @return An EncryptedPassword instance
     * @throws Exception if there is an error reading the file
     */
    private EncryptedPassword readFile() throws Exception {
        File passwdFile = new File(MSW_SUPPORT_DIRECTORY, PASSWORD_FILE);
        if (!passwdFile.exists()) {
            throw new Exception("Password file not found: " + passwdFile.toString());
        }

        // the file must not be empty
        int buffLength = (int) passwdFile.length();
        if (buffLength == 0) {
            throw new Exception("Password file is zero length: " + passwdFile.toString());
        }

        // Read the contents
        StringBuilder fileContents = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(passwdFile), fileEncoding)) {
            char[] buffer = new char[BUFFER_SIZE];
            int ret;
            while ((ret = reader.read(buffer)) >= 0) {
                fileContents.append(buffer, 0, ret);
            }
        } catch (IOException e) {
            throw new Exception("Error reading password file: " + e.getMessage(), e);
        }

        // Remove any trailing whitespace characters
        while (fileContents.length() > 0) {
            char curChar = fileContents.charAt(fileContents.length() - 1);
            if (!Character.isWhitespace(curChar)) {
                break;
            }

            fileContents.setLength(fileContents.length() - 1);
        }

        // If we are missing initial vector, etc then the password isn't set (and we won't read the key)
        if (fileContents.length() == 0) {
            return new EncryptedPassword();
        }

        // Translate from ASCII hex to bytes, converting as we go.
        // Two hex digits make one byte, so this is the maximum buffer size.
        int cipherTextAndKeyIndex = 0;
        // An odd trailing digit is dropped by the loop bound. For example, 73 characters give a
        // 37-byte buffer with 36 bytes filled.
        byte[] hexBuffer = new byte[(fileContents.length() + 1) / 2];

        // Decodes pairs and stops at the first pair that contains a non-hex character; anything
        // after it is ignored.
        for (int i = 0; i < fileContents.length() - 1; i += 2) {
            char curByte = fileContents.charAt(i);
            char prevByte = fileContents.charAt(i + 1);

            // If we encounter non-hex characters, then stop at this point.
            if ((HEX_CHARACTERS.indexOf(curByte) != -1) && (HEX_CHARACTERS.indexOf(prevByte) != -1)) {
                // getNumericValue returns 10..15 for both a-f and A-F, so "3F" becomes 0x3F = 63.
                hexBuffer[cipherTextAndKeyIndex++] =
                        (byte) ((Character.getNumericValue(curByte) << 4) + Character.getNumericValue(prevByte));
            } else {
                break;
            }
        }

        // Keeps only the bytes actually decoded, so the parser sees the true length.
        byte[] cipherTextAndKeyBytes = Arrays.copyOfRange(hexBuffer, 0, cipherTextAndKeyIndex);

        return new EncryptedPassword(cipherTextAndKeyBytes);
    }

    /**
     * Reads the encryption key from EOS and sets it in the EncryptedPassword object.
     * 
     * @param encryptedPassword The EncryptedPassword object where the key is set
     * @throws Exception if there is an error communicating with EOS
     */
    private void readKey(EncryptedPassword encryptedPassword) throws Exception {
        // Look up EOS IP address
        InetAddress localHost;
        try {
            // The host name is resolved again on every attempt.
            localHost = InetAddress.getByName(PASSWORD_KEY_HOST);
        } catch (UnknownHostException e) {
            throw new Exception("Unknown EOS host address: " + PASSWORD_KEY_HOST, e);
        }

        // Open socket to read the key
        // Read a maximum of BUFFER_SIZE bytes
        byte[] buffer = new byte[BUFFER_SIZE];
        int bufferPos = 0;
        int curData;

        try (Socket passwordKeySocket = new Socket(localHost, PASSWORD_KEY_PORT)) {
            InputStream stream = passwordKeySocket.getInputStream();
            // Reads until EOS closes the connection or 512 bytes arrive; the 2-byte key version
            // counts toward that limit.
            while (bufferPos < BUFFER_SIZE && (curData = stream.read()) != -1) {
                buffer[bufferPos] = (byte) curData;
                bufferPos++;
            }

            // Socket closed automatically
        } catch (IOException e) {
            // if the inLockdown file exists then controller is still in lockdown state and
            // the encryption key is unavailable.
            File inLockdownFile = new File(MSW_SUPPORT_DIRECTORY, IN_LOCKDOWN_FILE);
            // The lockdown marker is checked only after a failed connection.
            if (Files.exists(inLockdownFile.toPath())) {
                logger.warn("Controller in lockdown; unable to get the decryption key.");
                inLockdown = true;
                // set the future here
                passwordAvailableFuture.set(true);
            }
            // Still throws, so this attempt counts as failed; the loop then ends because
            // inLockdown is set.
            throw new Exception("Error reading EOS password key: " + e.getMessage(), e);
        }

        byte[] keyBytes = Arrays.copyOfRange(buffer, 0, bufferPos);
        encryptedPassword.setKey(keyBytes);
    }

    /** Implementation of an encrypted password in a buffer */
    private class EncryptedPassword {
        /** Technically this can only be 0 or 2 */
        private int version;
        private int length;
        private byte[] initialVector;
        private byte[] cipherText;

        private int keyVersion;
        private byte[] key;

        /** Constructor to create an empty password */
        EncryptedPassword() {
            version = 0;
            length = 0;
            initialVector = null;
            cipherText = null;

            keyVersion = 0;
            key = null;
        }

        /**
         * Parses and instantiates an encrypted password stored in buffer.
         * 
         * @param buffer The data parsed from the encrypted password file. Called when the password file exists.
         * @throws Exception if the encrypted password buffer cannot be parsed or the data is invalid
         */
        EncryptedPassword(byte[] buffer) throws Exception {
            // Layout: 2-byte version (must be 2), 2-byte ciphertext length, 16-byte IV, then the
            // ciphertext. For example, "0002" "0010" + 32 IV digits + 32 ciphertext digits is 72
            // hex digits for 16 ciphertext bytes.
            int pos = 0;

            key = null;

            // 2 bytes for the version
            if (buffer.length < VERSION_BYTES) {
                throw new Exception("Encrypted password does not have version");
            }

            version = bytesToInt(buffer, pos);
            if (version != FILE_SUPPORTED_VERSION) {
                throw new Exception("Encrypted password version is not supported: " + version);
            }
            pos += VERSION_BYTES;

            // 2 bytes for the ciphertext length
            if (buffer.length < pos + LENGTH_BYTES) {
                throw new Exception("Encrypted password does not have length value");
            }

            length = bytesToInt(buffer, pos);
            pos += LENGTH_BYTES;

            // 16 bytes for initialVector
            if (buffer.length < pos + INITIAL_VECTOR_BYTES) {
                throw new Exception("Encrypted password does not have initial vector");
            }

            initialVector = Arrays.copyOfRange(buffer, pos, pos + INITIAL_VECTOR_BYTES);
            pos += INITIAL_VECTOR_BYTES;

            // The rest is the ciphertext
            if (buffer.length < pos + length) {
                throw new Exception("Encrypted password does not have cipher text");
            }

            cipherText = Arrays.copyOfRange(buffer, pos, pos + length);
        }

        /**
         * Set the key. This is called after the encrypted password file has been read.
         * 
         * @throws Exception if the key is invalid
         */
        void setKey(byte[] buffer) throws Exception {
            int pos = 0;

            // 2 bytes for the version
            if (buffer.length < VERSION_BYTES) {
                throw new Exception("Encryption key does not have version");
            }

            // The key reply has its own 2-byte version, which must be 2; every byte after it is
            // the key.
            keyVersion = bytesToInt(buffer, pos);
            if (keyVersion != KEY_SUPPORTED_VERSION) {
                throw new Exception("Encryption key version is not supported: " + keyVersion);
            }
            pos += VERSION_BYTES;

            // The rest is the encryption key
            if (buffer.length == pos) {
                throw new Exception("Encryption key does not have key value");
            }

            key = Arrays.copyOfRange(buffer, pos, buffer.length);
        }

        /**
         * Returns a string representation of the decrypted password.
         *
         * @return The password for this encrypted password.
         * @throws Exception if the password can't be decrypted.
         */
        String decrypt() throws Exception {
            try {
                // AES accepts only 16-, 24- or 32-byte keys. Any other length fails in init() and
                // is wrapped below.
                SecretKeySpec key = new SecretKeySpec(this.key, ENCRYPTION_KEY_TYPE);
                IvParameterSpec iv = new IvParameterSpec(initialVector);
                Cipher encryptionCipher = Cipher.getInstance(ENCRYPTION_SCHEME);
                encryptionCipher.init(Cipher.DECRYPT_MODE, key, iv);
                byte[] passwordBytes = encryptionCipher.doFinal(cipherText);
                // UTF-16 decoding honours a byte order mark and reads big-endian when there is
                // none.
                return new String(passwordBytes, passwdEncoding);
            }

            catch (Exception e) {
                throw new Exception("Error decrypting password: " + e.getMessage(), e);
            }
        }

        /** @return Check if a password is set */
        boolean isPasswordSet() {
            return (this.length != 0);
        }

        /**
         * @return The unsigned value represented in 2 bytes within buffer at position pos
         */
        int bytesToInt(byte[] buffer, int pos) {
            int msb = 0;
            int lsb = 0;

            if (pos < buffer.length) {
                msb = (int) buffer[pos] & 0x00ff;
            }

            if (pos + 1 < buffer.length) {
                lsb = (int) buffer[pos + 1] & 0x00ff;
            }

            return (msb << 8) | lsb;
        }
    }

}
