/*
 * One process-wide instance holds the AES key, loading or creating the key file on first use.
 * volumeIn2 writes version 2 text. volumeOutVersion2 and volumeOutVersion1 read the two stored
 * formats.
 */
package com.ni.eseries.aa.devicemgt;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the passwords kept in the arraydata and ASUP configuration files. The stored text
 * carries an encryption version attribute: version 1 is plain Base64, version 2 is AES-GCM with a
 * key kept in the arraydata directory. Values are always written as version 2.
 */
public class VolumeUtils {
    /** Attribute value written next to a version 2 value. */
    public static final String version2 = "2";

    private static final String PROP_ARRAYDATA_DIRNAME = "devicemgt.arraydata.dir";
    private static final String KEY_FILE = "arraydata.key";
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * A 256-bit key is written as a 32-byte key file.
     */
    private static final int KEY_BITS = 256;
    /**
     * 12 bytes is the IV length GCM is built around. It is stored in front of every value.
     */
    private static final int IV_BYTES = 12;
    /**
     * doFinal appends a 16-byte authentication tag to the cipher text.
     */
    private static final int TAG_BITS = 128;

    /**
     * Guarded by the synchronized getInstance.
     */
    private static VolumeUtils instance;

    private final SecureRandom random = new SecureRandom();
    private final SecretKey key;

    private VolumeUtils(SecretKey key) {
        this.key = key;
    }

    /**
     * The key is read from, or on first use created in, the arraydata directory (the
     * devicemgt.arraydata.dir property, else user.home).
     */
    public static synchronized VolumeUtils getInstance() {
        if (instance == null) {
            // Lookup order: the property, then user.home, then the working directory.
            String dir = System.getProperty(PROP_ARRAYDATA_DIRNAME, System.getProperty("user.home", "."));
            instance = new VolumeUtils(loadKey(new File(dir, KEY_FILE)));
        }
        return instance;
    }

    private static SecretKey loadKey(File keyFile) {
        try {
            if (keyFile.exists()) {
                // Existing key bytes are used as they are. A file whose length is not a valid AES
                // key length only fails later, when a Cipher is initialised.
                return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(KEY_BITS);
            SecretKey key = generator.generateKey();
            // Made absolute so a relative key path still has a parent directory to create.
            File parent = keyFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Creates the file, or truncates one that appeared meanwhile.
            Files.write(keyFile.toPath(), key.getEncoded());
            return key;
        } catch (IOException | GeneralSecurityException e) {
            // instance stays null when this throws, so the next getInstance call tries again.
            throw new IllegalStateException("Unable to set up the key in " + keyFile, e);
        }
    }

    /**
     * Encrypts a value for storage as version 2: Base64 of the random IV followed by the cipher
     * text.
     */
    public String volumeIn2(String value) {
        try {
            byte[] iv = new byte[IV_BYTES];
            // A fresh IV per call means the same value encrypts to different text each time. It
            // also keeps any key and IV pair from being reused.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: a 6-byte value gives 12 IV bytes, plus 6 cipher bytes and a 16-byte tag, 34
            // bytes in all, which Base64 turns into 48 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length)
                    .put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt value", e);
        }
    }

    /**
     * Reads a value stored as version 2.
     */
    public String volumeOutVersion2(String stored) {
        // Blank text reads as empty without touching the key.
        if (stored.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.getDecoder().decode(stored.trim());
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The IV is read from the first 12 decoded bytes, the layout volumeIn2 writes.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            // A wrong key or altered text fails the tag check and throws. Bad Base64 or input too
            // short for an IV surfaces as IllegalArgumentException and is wrapped the same way.
            byte[] plain = cipher.doFinal(Arrays.copyOfRange(data, IV_BYTES, data.length));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Unable to decrypt value", e);
        }
    }

    /**
     * Reads a value stored as version 1, which is not keyed.
     */
    public String volumeOutVersion1(String stored) {
        // Invalid Base64 here throws IllegalArgumentException unwrapped.
        return new String(Base64.getDecoder().decode(stored.trim()), StandardCharsets.UTF_8);
    }
}
