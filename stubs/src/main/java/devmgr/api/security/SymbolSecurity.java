// Stand-in for the vendor library's devmgr.api.security.SymbolSecurity: only the members this project calls.
package devmgr.api.security;

import devmgr.api.symbol.SAIdentifier;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Drive-security pass phrases travel encrypted with a key derived from the array password and the
 * array's world-wide name (PBKDF2, AES-GCM; the 12-byte IV leads the result). Read-only password
 * checks compare a salted SHA-256 digest.
 */
public class SymbolSecurity {
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SymbolSecurity() {
    }

    public static byte[] encryptFDEPassPhrase(String passPhrase, String password, SAIdentifier saId)
            throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, saId, iv);
        byte[] sealed = cipher.doFinal(passPhrase.getBytes(StandardCharsets.UTF_8));
        return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
    }

    public static String decryptFDEPassPhrase(byte[] encrypted, String password, SAIdentifier saId)
            throws GeneralSecurityException {
        if (encrypted.length < IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted pass phrase too short");
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, saId, Arrays.copyOf(encrypted, IV_LENGTH));
        return new String(cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /** The pass phrase encrypted under oldPassword, encrypted again under newPassword. */
    public static byte[] reencryptFDEPassPhrase(byte[] encrypted, String oldPassword, String newPassword, SAIdentifier saId)
            throws GeneralSecurityException {
        return encryptFDEPassPhrase(decryptFDEPassPhrase(encrypted, oldPassword, saId), newPassword, saId);
    }

    public static byte[] secureMessageDigest(String message, byte[] salt) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(message.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean validateSecureMessage(String message, byte[] salt, byte[] expectedDigest)
            throws GeneralSecurityException {
        return MessageDigest.isEqual(secureMessageDigest(message, salt), expectedDigest);
    }

    private static Cipher cipher(int mode, String password, SAIdentifier saId, byte[] iv) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                saId.getWorldWideName().getBytes(StandardCharsets.UTF_8), 10000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
