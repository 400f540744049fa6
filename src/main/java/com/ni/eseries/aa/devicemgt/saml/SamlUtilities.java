package com.ni.eseries.aa.devicemgt.saml;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods for SAML dependent tasks.
 */
public class SamlUtilities {

  /** Logger for this class **/
  private static final Logger LOG = LoggerFactory.getLogger(SamlUtilities.class);

  private static final String COMMON_NAME_PREFIX = "CN=";
  private static final int CERTIFICATE_VALID_YEARS = 10;
  private static final String CERTIFICATE_SIGNATURE_ALGORITHM = "SHA256WithRSAEncryption";
  private static final String KEY_PAIR_ALGORITHM = "RSA";
  private static final int KEY_PAIR_KEY_SIZE = 2048;
  /**
   * Each encryption uses 10 hash iterations and an 8-byte salt.
   */
  private static final int ENCRYPT_HASH_COUNT = 10;
  private static final int ENCRYPT_SALT_SIZE = 8;
  private static final String ENCRYPT_ALGORITHM = "PBEWithSHA1AndDESede";

  private static final Base64.Encoder ENCODER = Base64.getEncoder();
  private static final Base64.Decoder DECODER = Base64.getDecoder();

  /**
   * Encodes a string into Base-64 format.
   * @param rawData String data
   * @return Base-64 encoded data as a string
   */
  static String base64Encode(String rawData) {
    return ENCODER.encodeToString(rawData.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Decodes Base-64 format into binary data.
   * @param encodedData Base-64 encoded data as a string
   * @return Binary data
   */
  static byte[] base64Decode(String encodedData) {
    // The basic decoder rejects line breaks and other non-alphabet characters with
    // IllegalArgumentException, so line-wrapped input fails.
    return DECODER.decode(encodedData);
  }

  /**
   * Generate a RSA key pair of public/private keys.
   * @return Keypair containing public and private key.
   * @throws GeneralSecurityException If the key pair cannot be generated
   */
  static KeyPair generateKeyPair() throws GeneralSecurityException {
    KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_PAIR_ALGORITHM);
    generator.initialize(KEY_PAIR_KEY_SIZE, new SecureRandom());
    return generator.generateKeyPair();
  }

  /**
   * Generate a self-signed X509 certificate using the supplied KeyPair.
   * @param commonName Name on the certificate
   * @param keyPair The public key of the certificate and the private key to sign it
   * @return X509 certificate
   * @throws GeneralSecurityException If the certificate cannot be generated
   */
  static X509Certificate generateX509Certificate(String commonName, KeyPair keyPair) throws GeneralSecurityException {
    // The generator below names the "BC" provider, so it must be registered first. Adding it once
    // per JVM and appending it at the lowest priority leaves other algorithm lookups unchanged.
    boolean haveProvider = false;
    for (Provider provider : Security.getProviders()) {
      if (provider.getName().equals("BC")) {
        haveProvider = true;
        break;
      }
    }
    if (!haveProvider) {
      Security.addProvider(new BouncyCastleProvider());
    }
    String fullName = COMMON_NAME_PREFIX + commonName;

    Calendar startCalendar = Calendar.getInstance();
    // Starts a day in the past, so a peer whose clock runs slightly behind still accepts a new
    // certificate.
    startCalendar.add(Calendar.DAY_OF_YEAR, -1);
    Calendar endCalendar = Calendar.getInstance();
    // Valid about ten years from now, plus the day moved back above.
    endCalendar.add(Calendar.YEAR, CERTIFICATE_VALID_YEARS);

    X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
    // The serial comes from the clock; two certificates made in the same millisecond get the same
    // serial.
    certificateGenerator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
    // Issuer and subject are the same name, so the certificate is self-signed.
    certificateGenerator.setIssuerDN(new X500Principal(fullName));
    certificateGenerator.setSubjectDN(new X500Principal(fullName));
    certificateGenerator.setNotBefore(startCalendar.getTime());
    certificateGenerator.setNotAfter(endCalendar.getTime());
    certificateGenerator.setPublicKey(keyPair.getPublic());
    certificateGenerator.setSignatureAlgorithm(CERTIFICATE_SIGNATURE_ALGORITHM);

    return certificateGenerator.generateX509Certificate(keyPair.getPrivate(), "BC");
  }

  /**
   * Encode a X509Certificate into a string.
   * @param certificate certificate to encode.
   * @return encoded certificate
   * @throws GeneralSecurityException If the certificate cannot be encoded
   */
  static String encodeCertificate(X509Certificate certificate) throws GeneralSecurityException {
    Base64.Encoder encoder = Base64.getEncoder();
    // The basic encoder adds no line breaks, which matches the basic decoder that SamlCertificate
    // uses.
    return new String(encoder.encode(certificate.getEncoded()), StandardCharsets.UTF_8);
  }

  /**
   * Encrypt a private key.
   * @param privateKey The private key to encrypt
   * @param encryptPassword Used to encrypt the private key
   * @return encrypted private key
   * @throws GeneralSecurityException If the key cannot be encrypted
   * @throws IOException A generic I/O error
   */
  static String encryptPrivateKey(PrivateKey privateKey, String encryptPassword) throws GeneralSecurityException, IOException {
    // A new random salt on each call means the same key and password give different output every
    // time. Salt and iteration count are saved in the EncryptedPrivateKeyInfo parameters, and
    // decryption reads them from there.
    SecureRandom random = new SecureRandom();
    byte[] salt = new byte[ENCRYPT_SALT_SIZE];
    random.nextBytes(salt);
    PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, ENCRYPT_HASH_COUNT);

    PBEKeySpec keySpec = new PBEKeySpec(encryptPassword.toCharArray());
    SecretKey secretKey = SecretKeyFactory.getInstance(ENCRYPT_ALGORITHM).generateSecret(keySpec);
    Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeSpec);
    byte[] cipherText = cipher.doFinal(privateKey.getEncoded());

    AlgorithmParameters parameters = AlgorithmParameters.getInstance(ENCRYPT_ALGORITHM);
    parameters.init(pbeSpec);
    EncryptedPrivateKeyInfo encryptedKeyInfo = new EncryptedPrivateKeyInfo(parameters, cipherText);

    // Output is base-64 of the DER EncryptedPrivateKeyInfo, the form decryptPrivateKey expects.
    return ENCODER.encodeToString(encryptedKeyInfo.getEncoded());
  }

  /**
   * Decrypt a private key.
   * @param encodedEncryptedPrivateKey private key to decrypt
   * @param decryptPassword Used to decrypt the key
   * @return private key that's decrypted
   * @throws GeneralSecurityException If the key cannot be decrypted
   * @throws IOException A generic I/O error
   */
  static PrivateKey decryptPrivateKey(String encodedEncryptedPrivateKey, String decryptPassword) throws GeneralSecurityException, IOException {
    // Algorithm and parameters come from the data rather than the constants, so decryption follows
    // whatever the data records.
    EncryptedPrivateKeyInfo encryptPrivateKeyInfo = new EncryptedPrivateKeyInfo(DECODER.decode(encodedEncryptedPrivateKey));
    String algorithm = encryptPrivateKeyInfo.getAlgName();
    PBEKeySpec keySpec = new PBEKeySpec(decryptPassword.toCharArray());
    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
    Key key = secretKeyFactory.generateSecret(keySpec);
    AlgorithmParameters algorithmParameters = encryptPrivateKeyInfo.getAlgParameters();
    Cipher cipherTry = Cipher.getInstance(algorithm);
    cipherTry.init(Cipher.DECRYPT_MODE, key, algorithmParameters);

    KeySpec privateKeySpec;
    // First tries the key built by the factory. If that gives an invalid key spec, it retries once
    // with the legacy raw key, and an exception from the retry goes to the caller.
    try {
      privateKeySpec = encryptPrivateKeyInfo.getKeySpec(cipherTry);
    } catch (InvalidKeySpecException e) {
      LOG.info("Invalid key spec when decrypting private key, trying legacy key encoding");

      // retry with the password encoded as a raw legacy PBE key
      key = new LegacyBcPbeKey(decryptPassword.toCharArray());
      // A new cipher for the retry, not the one used in the failed attempt.
      cipherTry = Cipher.getInstance(algorithm);
      cipherTry.init(Cipher.DECRYPT_MODE, key, algorithmParameters);
      privateKeySpec = encryptPrivateKeyInfo.getKeySpec(cipherTry);
      LOG.info("Legacy key encoding detected");
    }
    // The result is always read as an RSA key; a key of another type fails here.
    KeyFactory keyFactory = KeyFactory.getInstance(KEY_PAIR_ALGORITHM);
    return keyFactory.generatePrivate(privateKeySpec);
  }

  /**
   * Raw PBE key holding the password characters as 7-bit bytes, used to decrypt private keys
   * made with the legacy key encoding.
   */
  private static class LegacyBcPbeKey implements SecretKey {
    private byte[] encoded;

    LegacyBcPbeKey(char[] chars) {
      encoded = new byte[chars.length];
      for (int i = 0; i < chars.length; i++) {
        // Keeps only the low 7 bits of each char. ASCII is unchanged, but 'é' (0xE9) becomes 0x69,
        // the same as 'i'.
        encoded[i] = (byte) (chars[i] & 0x7f);
      }
    }

    @Override
    public String getAlgorithm() {
      return ENCRYPT_ALGORITHM;
    }

    @Override
    public String getFormat() {
      return "RAW";
    }

    @Override
    public byte[] getEncoded() {
      return encoded;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) {
        return true;
      }
      if (!(other instanceof LegacyBcPbeKey)) {
        return false;
      }
      // Equality and hash depend only on the key bytes.
      return Arrays.equals(encoded, ((LegacyBcPbeKey) other).encoded);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(encoded);
    }
  }

  /**
   * Returns the first byte offset of the UTF-8 pattern in iSrc, or -1. An empty pattern matches at
   * 0, and a pattern longer than the source gives -1 without scanning.
   */
  static int indexOf(byte[] iSrc, String sPattern) {
    byte[] bPattern = sPattern.getBytes(StandardCharsets.UTF_8);
    // The last start at which the pattern still fits: with 10 source bytes and a 3-byte pattern, i
    // runs up to 7.
    for (int i = 0; i <= iSrc.length - bPattern.length; i++) {
      boolean match = true;
      for (int j = 0; j < bPattern.length; j++) {
        if (bPattern[j] != iSrc[i + j]) {
          match = false;
          break;
        }
      }
      if (match) {
        return i;
      }
    }
    return -1;
  }
}
