/*
 * Static helpers over java.security X.509 certificates for the certificate API. getX509Certificate
 * parses an upload stream and rewinds it, so the same bytes can be imported afterwards.
 * getCertificateType and getCertificateStatus then classify the certificate and share the private
 * self-signed test. getX509CertificateFile goes the other way and writes a chain back out as PEM.
 */
package com.ni.eseries.aa.utils;

import com.ni.eseries.aa.restapi.beans.CertificateStatus;
import com.ni.eseries.aa.restapi.beans.X509CertInfo;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Reading, describing and writing X.509 certificates for the certificate API.
 */
public final class CertificateUtilities {
    /**
     * How far a certificate upload is read ahead before the stream is rewound for the import.
     */
    private static final int MAX_CERTIFICATE_SIZE = 1024 * 1024;
    private static final String DEFAULT_FILE_NAME = "certificate.pem";

    private CertificateUtilities() {
    }

    /**
     * Reads the first certificate (DER or PEM) of the stream and rewinds it, so the caller can still
     * import the same data.
     */
    public static X509Certificate getX509Certificate(BufferedInputStream in) throws CertificateException, IOException {
        // The mark must be set before parsing so that reset can return to the start. If parsing
        // reads past the one-MiB limit, the mark is lost and reset throws IOException.
        in.mark(MAX_CERTIFICATE_SIZE);
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            // Runs whether or not parsing succeeds, so a failed parse still leaves the stream at
            // its start.
            in.reset();
        }
    }

    /**
     * A certificate authority is one whose basic constraints allow it to sign certificates.
     */
    public static boolean isCertificateAuthority(X509Certificate certificate) {
        // getBasicConstraints returns -1 when the extension is absent or marks a non-CA, and the
        // path length limit otherwise.
        return certificate.getBasicConstraints() != -1;
    }

    public static X509CertInfo.TypeEnum getCertificateType(X509Certificate certificate) {
        // The CA test comes first, so a self-signed root CA is reported as certificateAuthority,
        // not selfSigned.
        if (isCertificateAuthority(certificate)) {
            return X509CertInfo.TypeEnum.certificateAuthority;
        }
        return isSelfSigned(certificate) ? X509CertInfo.TypeEnum.selfSigned : X509CertInfo.TypeEnum.caSigned;
    }

    /**
     * The digest of the encoded certificate as lowercase hex without separators, for algorithms such
     * as "SHA-1" and "SHA-256".
     */
    public static String getFingerprintFromCertificate(X509Certificate certificate, String algorithm)
            throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Formatting a Byte with %02x gives its unsigned value, so -1 becomes "ff" and 10
            // becomes "0a"; SHA-256 yields 32 bytes and so 64 characters. An unknown algorithm
            // throws NoSuchAlgorithmException.
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * Why a chain that is not in the truststore is not trusted: its leaf is out of its validity
     * period, it is self-signed, or it does not reach a self-signed root.
     */
    public static CertificateStatus getCertificateStatus(@Nullable X509Certificate[] chain) {
        // A missing chain or leaf gives unknown rather than an exception; after this check only
        // the leaf is examined.
        if (chain == null || chain.length == 0 || chain[0] == null) {
            return CertificateStatus.unknown;
        }
        try {
            // checkValidity also throws for a certificate that is not yet valid, so that case is
            // reported as expired too.
            chain[0].checkValidity();
        } catch (CertificateException e) {
            return CertificateStatus.expired;
        }
        if (isSelfSigned(chain[0])) {
            return CertificateStatus.selfSigned;
        }
        return CertificateStatus.incompleteTrustChain;
    }

    /**
     * Writes the chain, leaf first, as PEM to a new file in the private file area.
     *
     * @param filename the name the file is offered under; "certificate.pem" when null
     */
    public static Path getX509CertificateFile(X509Certificate[] chain, @Nullable String filename) throws Exception {
        // An empty name falls back to the default as well as a null one.
        Path file = PrivateFileImpl.createFile(filename == null || filename.isEmpty() ? DEFAULT_FILE_NAME : filename);
        // MIME encoding breaks the Base64 text into 64-character lines joined by a bare newline.
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.US_ASCII)) {
            for (X509Certificate certificate : chain) {
                // Null entries are skipped, so a chain with gaps still writes the certificates it
                // has. An empty chain gives an empty file, while a null chain is not accepted.
                if (certificate == null) {
                    continue;
                }
                out.write("-----BEGIN CERTIFICATE-----\n");
                out.write(encoder.encodeToString(certificate.getEncoded()));
                out.write("\n-----END CERTIFICATE-----\n");
            }
        }
        return file;
    }

    private static boolean isSelfSigned(X509Certificate certificate) {
        // Matching subject and issuer is the cheap test. Only then is the signature checked
        // against the certificate's own key, so a certificate whose names match but which another
        // key signed is not self-signed.
        if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
            return false;
        }
        try {
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
