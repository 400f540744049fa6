/*
 * Builds users-file entries and checks a given password against one. buildSaltedSha256String and
 * buildSha256String both hash through sha256 and append roles through withRoles. isValidPass
 * reverses that format: it takes the credential before the first comma, picks the scheme by
 * prefix, then recomputes and compares.
 */
package com.loem.aa.webserver.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Builds and checks the entries of the web server's users file: "credential,role1,role2", where
 * the credential is "SSHA256:salt:hash" (salted SHA-256, hex), "SHA256:hash" (unsalted SHA-256,
 * hex) or, for entries written by hand, the plain password.
 */
public final class CryptoUtils {
    /**
     * Salted and unsalted prefixes already differ at their second character, so the order of the
     * two prefix checks in isValidPass does not matter. A credential starting with either prefix
     * is always treated as a hash, never as plain text.
     */
    private static final String SALTED_PREFIX = "SSHA256:";
    private static final String UNSALTED_PREFIX = "SHA256:";
    private static final String FIELD_SEPARATOR = ",";
    /**
     * 16 salt bytes become 32 hex characters in the entry.
     */
    private static final int SALT_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {
    }

    /**
     * An entry whose credential is the password's SHA-256, salted with fresh random bytes.
     */
    public static String buildSaltedSha256String(String password, List<String> roles) {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        // Example layout: prefix, then 32 hex characters of salt, a colon, then 64 hex characters
        // of the 32-byte digest.
        String credential = SALTED_PREFIX + Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(sha256(salt, password));
        return withRoles(credential, roles);
    }

    /**
     * An entry whose credential is the password's unsalted SHA-256.
     */
    public static String buildSha256String(String password, List<String> roles) {
        // The empty salt makes sha256 hash the UTF-8 password alone.
        return withRoles(UNSALTED_PREFIX + Hex.encodeHexString(sha256(new byte[0], password)), roles);
    }

    /**
     * Whether the password (a String or char[]; null counts as empty) matches the credential of
     * the entry. A null entry matches nothing.
     */
    public static boolean isValidPass(String entry, Object password) {
        if (entry == null) {
            return false;
        }
        // Splitting with limit 2 keeps everything before the first comma. An entry without a comma
        // is all credential, and a plain password is read only up to its first comma.
        String credential = entry.split(FIELD_SEPARATOR, 2)[0].trim();
        String given = toText(password);
        try {
            if (credential.startsWith(SALTED_PREFIX)) {
                // Hex text has no colon, so the limit-2 split leaves the salt in parts[0] and the
                // hash in parts[1]. With no colon there is one part, which fails the check below.
                String[] parts = credential.substring(SALTED_PREFIX.length()).split(":", 2);
                if (parts.length != 2) {
                    return false;
                }
                byte[] salt = Hex.decodeHex(parts[0]);
                // The salt comes from the entry itself, so the given password is hashed exactly as
                // it was when the entry was built. MessageDigest.isEqual takes time that does not
                // depend on where the bytes first differ.
                return MessageDigest.isEqual(Hex.decodeHex(parts[1]), sha256(salt, given));
            }
            if (credential.startsWith(UNSALTED_PREFIX)) {
                byte[] expected = Hex.decodeHex(credential.substring(UNSALTED_PREFIX.length()));
                return MessageDigest.isEqual(expected, sha256(new byte[0], given));
            }
        } catch (DecoderException e) {
            // Hex that does not decode makes the entry match nothing rather than throwing.
            return false;
        }
        // Anything without a known prefix is compared byte for byte as plain UTF-8 text.
        return MessageDigest.isEqual(credential.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }

    private static String toText(Object password) {
        if (password == null) {
            return "";
        }
        if (password instanceof char[]) {
            return new String((char[]) password);
        }
        return password.toString();
    }

    /**
     * The salt is fed before the password, so the stored hash is SHA-256 of salt bytes followed by
     * the UTF-8 password. A new MessageDigest per call means no digest state is shared between
     * threads.
     */
    private static byte[] sha256(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null roles give the credential alone. Roles admin and monitor give
     * "credential,admin,monitor".
     */
    private static String withRoles(String credential, List<String> roles) {
        StringBuilder entry = new StringBuilder(credential);
        if (roles != null) {
            for (String role : roles) {
                entry.append(FIELD_SEPARATOR).append(role);
            }
        }
        return entry.toString();
    }
}
