// Stand-in for the vendor library's devmgr.api.security.EncryptedPasswordFactory: only the members this project calls.
package devmgr.api.security;

import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.EncryptedPasswordType;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SAData;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A new password travels encrypted under the current one: AES-GCM with the SHA-256 of the current
 * password's bytes as key, the 12-byte IV leading the data. Arrays that report
 * symbolAuthHmac256Support get type pkcs5Aes (data in pkcs5AesData); others type pkcs5 (pkcs5Data).
 */
public class EncryptedPasswordFactory {
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptedPasswordFactory() {
    }

    public static EncryptedPassword buildEncryptedPassword(SAData saData, byte[] currentPassword, byte[] newPassword)
            throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, currentPassword, iv).doFinal(newPassword);
        byte[] data = ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array();
        EncryptedPassword result = new EncryptedPassword();
        if (hasAttribute(saData, SAAttributeID.symbolAuthHmac256Support)) {
            result.setType(EncryptedPasswordType.pkcs5Aes);
            result.setPkcs5AesData(data);
        } else {
            result.setType(EncryptedPasswordType.pkcs5);
            result.setPkcs5Data(data);
        }
        return result;
    }

    /** The new password's bytes; fails if currentPassword is not the one it was encrypted under. */
    public static byte[] decryptPassword(EncryptedPassword password, byte[] currentPassword)
            throws GeneralSecurityException {
        byte[] data = password.getType() == EncryptedPasswordType.pkcs5Aes ? password.getPkcs5AesData()
                : password.getPkcs5Data();
        if (data == null || data.length < IV_LENGTH) {
            throw new GeneralSecurityException("No encrypted password data");
        }
        return cipher(Cipher.DECRYPT_MODE, currentPassword, Arrays.copyOf(data, IV_LENGTH))
                .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /** True when the array attributes (id/value pairs) list the attribute. */
    public static boolean hasAttribute(SAData saData, SAAttributeID id) {
        int[] attributes = saData == null ? null : saData.getArrayAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i += 2) {
                if (attributes[i] == id.value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Cipher cipher(int mode, byte[] password, byte[] iv) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
