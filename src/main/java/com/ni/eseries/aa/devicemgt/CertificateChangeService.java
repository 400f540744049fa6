/*
 * Manages the web server's TLS key material: the keystore that holds the server's own entry under
 * JETTY_KEY, a user truststore and a default truststore, each located and unlocked through
 * properties from loadWebserverProps and loaded fresh from disk on every call. Callers can
 * regenerate the server key pair from a distinguished name and subject alternative names, export a
 * signing request, import uploaded CA or signed certificates, and list or export entries as files.
 * Changing the keystore follows a fixed order: back up the file, drop the old entry, regenerate,
 * then restore the backup if any step fails. All multipart uploads end in the abstract
 * handleCertImport, and importCertAndPrune and saveFile are helpers available to it. Separate
 * methods report certificates presented by storage controllers, read or update revocation
 * settings, and test whether an OCSP responder answers.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Throwables;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientCertificateManager;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.certificate.DeviceCertificate;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.SSLCertConfiguration;
import com.ni.eseries.aa.devicemgt.model.SubjectAlternateName;
import com.ni.eseries.aa.devicemgt.model.SubjectAlternateType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.CertificateStatus;
import com.ni.eseries.aa.restapi.beans.ManagementCertificates;
import com.ni.eseries.aa.restapi.beans.StorageSystemController;
import com.ni.eseries.aa.restapi.beans.X509CertInfo;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;
import com.ni.eseries.aa.restapi.servants.ScratchFileImpl;
import com.ni.eseries.aa.restapi.servants.StorageSystemImpl;
import com.ni.eseries.aa.utils.CertificateUtilities;
import com.ni.eseries.aa.utils.DistinguishedNameConverter;
import com.ni.eseries.aa.utils.IpAddressUtilities;
import com.ni.eseries.aa.utils.KeytoolWrapper;
import com.ni.eseries.aa.utils.KeytoolWrapperFactory;

import devmgr.api.model.settings.CertRevocatSettings;
import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;
import javax.annotation.WillClose;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface CertificateChangeService {
    /**
     * Interface fields are implicitly public static final, so every default method and every
     * implementing class logs through this one logger.
     */
    Logger LOG = LoggerFactory.getLogger(CertificateChangeService.class);
    /**
     * Alias of the server's own key entry; it is deleted and regenerated on a name change,
     * exported as a signing request, replaced by a signed upload and kept by pruning.
     */
    String JETTY_KEY = "jetty";

    /**
     * Digest algorithm names passed to CertificateUtilities.getFingerprintFromCertificate, so each
     * certificate gets both a SHA-1 and a SHA-256 fingerprint.
     */
    String SHA_1 = "SHA-1";
    String SHA_256 = "SHA-256";

    /**
     * Milliseconds, used as both the connect and the read timeout of the OCSP test, so a silent
     * responder fails after 15 seconds at each stage.
     */
    int TIME_OUT = 15000;
    int CERT_FILE_SIZE = 8192;
    /**
     * Buffer size for the stream copies in saveFile and in the signing-request output.
     */
    int BYTES_TO_READ = 8192;

    void setCertificateConfiguration(SSLCertConfiguration config) throws Exception;
    Response deleteCertificate(KeytoolWrapper keytoolWrapper, String keyEntryAlias, boolean truststore);

    Response handleCertImport(String alias,
                              @WillClose BufferedInputStream inputStream,
                              boolean intoTruststore,
                              boolean isSigned) throws Exception;

    void removeCertificates(boolean useTrustStore) throws SanModelException;

    /**
     * Takes the path from the keystoreFile property; an unset property makes new File(null) throw
     * NullPointerException before any delete is tried.
     */
    default void deleteKeystore() throws SanModelException {

        Properties properties = new Properties();
        properties = loadWebserverProps(properties);
        File keystoreFile = new File(properties.getProperty("keystoreFile"));

        try {
            // Files.delete throws rather than returning false, so a missing or locked file turns
            // into errorDeletingFile carrying the file name.
            Files.delete(keystoreFile.toPath());
        } catch (IOException e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorDeletingFile,
                    e,
                    keystoreFile.getName());
        }
    }

    /**
     * Replaces the server key pair: validate the name, back up the keystore file, remove the
     * JETTY_KEY entry, generate a new pair, and on any failure put the backup back; the backup
     * file is removed in every case.
     */
    default void setSslCertConfiguration(SSLCertConfiguration config) throws SanModelException {

        // Validated before any file is touched, so a bad name throws with the keystore unchanged
        // and no backup created.
        LdapName domainName = getDomainName(config);

        KeytoolWrapper wrapper = getKeytoolWrapper(false);
        String keystoreFileName = wrapper.getKeyFile();
        String keystorePass = wrapper.getStorePassword();

        File keyStoreFile = new File(keystoreFileName);
        // The restore flag starts true, so every exit that does not reach the assignment after
        // recreateJettyCertificate, including a SanModelException from the alias removal, restores
        // the backup in the finally block.
        File backupKeystore = createBackupKeystore(keyStoreFile, keystoreFileName);
        boolean restoreKeystore = true;

        try {

            try {
                // Rewrites the keystore file without the old entry, so genKeyPair can create the
                // new pair under the same alias.
                keyStoreFile = deleteJettyAliasFromKeyStore(keyStoreFile, keystorePass);
            } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                LOG.error("Unable to get the keyStore file", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
            }

            recreateJettyCertificate(config, wrapper, domainName);
            // Cleared only after generation returns normally; this is the only path that keeps the
            // new keystore.
            restoreKeystore = false;

        } catch (IllegalStateException e) {
            // processKeystoreUpdateError always throws, so the IllegalStateException leaves as a
            // SanModelException, and the finally block still restores the backup first.
            processKeystoreUpdateError(e.getMessage());
        } finally {
            if (restoreKeystore) {
                restoreKeystoreFromBackup(keyStoreFile, backupKeystore);
            }
            // Runs after a restore too; by then the backup has been renamed onto the keystore
            // path, so the delete fails and deleteFile only logs a warning.
            deleteFile(backupKeystore);
        }
    }

    /**
     * A non-empty dn string takes precedence and rdns is used only when dn is null or empty; for
     * example dn "CN=host,O=lab" is parsed as it stands whatever rdns holds.
     */
    default LdapName getDomainName(SSLCertConfiguration config) throws SanModelException {
        LdapName ldapName = null;
        try {
            if (config.dn != null && !config.dn.isEmpty()) {
                ldapName = new LdapName(config.dn);
            } else if (config.rdns != null && config.rdns.size() > 0) {
                ldapName = new LdapName(DistinguishedNameConverter.getLdapRdnsFromRdns(config.rdns));
            }

            // Catches both the case where neither field is set and a name that parses to zero
            // RDNs, such as an empty rdns list reaching LdapName.
            if (ldapName == null || ldapName.isEmpty()) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidDistinguishedName, null);
            }

            return ldapName;
        } catch (InvalidNameException e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidDistinguishedName, e);
        }

    }

    default File createBackupKeystore(File keyStoreFile, String keystoreFileName) throws SanModelException {
        // The backup sits beside the keystore with a time suffix, for example "/data/keystore" at
        // 1700 ms becomes "/data/keystore.tmpjks1700", so the later rename stays in the same
        // directory.
        String tmpkeyFileName = keystoreFileName + ".tmpjks" + System.currentTimeMillis();
        File tmpKeyStoreFile = new File(tmpkeyFileName);
        try {
            // Registered before the copy as a fallback, so the JVM removes the backup at exit if
            // neither the restore rename nor deleteFile did.
            tmpKeyStoreFile.deleteOnExit();
            // Files.copy without options fails when the target already exists, which is reported
            // as unableToCreateFile with the backup's name.
            Files.copy(keyStoreFile.toPath(), tmpKeyStoreFile.toPath());
        } catch (IOException e) {
            LOG.error("Unable to create the backup keystore file.", e);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unableToCreateFile,
                    e,
                    tmpKeyStoreFile.getName());
        }

        return tmpKeyStoreFile;
    }

    /**
     * Reads the keystore through getKeyStore, which takes its path from properties, but writes to
     * the given file with the given password; the file is rewritten only when JETTY_KEY was
     * present, and the same File is returned.
     */
    default File deleteJettyAliasFromKeyStore(File keyStoreFile, String keystorePass) throws SanModelException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = getKeyStore();

        if (ks.containsAlias(JETTY_KEY)) {
            ks.deleteEntry(JETTY_KEY);
            try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
                ks.store(out, keystorePass.toCharArray());
            }
        }
        return keyStoreFile;
    }

    default void recreateJettyCertificate(SSLCertConfiguration config, KeytoolWrapper wrapper, LdapName domainName) {
        // One string per configured subject alternative name, in list order, each produced by
        // SubjectAlternateName.toString; an empty list gives an empty array.
        String[] sans = new String[config.subjectAlternateNames.size()];

        for (int i = 0; i < sans.length; i++) {
            sans[i] = config.subjectAlternateNames.get(i).toString();
        }

        // LdapName.toString yields the RFC 2253 form of the validated name, which becomes the
        // subject of the new pair.
        wrapper.genKeyPair(domainName.toString(), sans);
    }


    /**
     * Always throws; the message is matched by substring in a fixed order, DNS-name wording first,
     * then host or IP wording, and anything else becomes unknownKeystoreException.
     */
    default void processKeystoreUpdateError(String errorMessage) throws SanModelException {
        LOG.error("Unable to generate a new CSR: {}", errorMessage);

        if (errorMessage.contains("DNSName components must begin with a letter")) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSubjectAlternateDnsName, null);
        } else if (errorMessage.contains("UnknownHostException") || errorMessage.contains("Invalid IPAddress")) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSubjectAlternateIpAddress, null);
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unknownKeystoreException, null);
        }
    }

    /**
     * Deletes the current keystore and renames the backup into its place; both failures are only
     * logged, so the exception that caused the restore is the one that propagates.
     */
    default void restoreKeystoreFromBackup(File keyStoreFile, File tmpKeyStoreFile) {
        try {
            Files.delete(keyStoreFile.toPath());
        } catch (IOException ioException) {
            LOG.warn("Unable to delete file: {}", keyStoreFile.getName(), ioException);
        }

        boolean renamed = tmpKeyStoreFile.renameTo(keyStoreFile);

        if (!renamed) {
            LOG.warn("Unable to rename file: {}", tmpKeyStoreFile.getName());
        }
    }

    /**
     * Logs instead of throwing, so cleanup in a finally block cannot replace the exception already
     * in flight.
     */
    default void deleteFile(File fileToDelete) {
        try {
            Files.delete(fileToDelete.toPath());
        } catch (IOException ioException) {
            LOG.warn("Unable to delete file: {}", fileToDelete.getName(), ioException);
        }
    }

    /**
     * Every failure is reported as invalidKeystore; with no JETTY_KEY entry the certificate is
     * null and the NullPointerException from reading its subject lands here too.
     */
    default SSLCertConfiguration getSslConfiguration() throws SanModelException {
        try {
            KeyStore ks = getKeyStore();
            return getConfig(ks);
        } catch (Exception e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
        }
    }

    /**
     * Builds the configuration from the server certificate's subject name, then appends its
     * subject alternative names to the same object.
     */
    default SSLCertConfiguration getConfig(KeyStore ks) throws Exception {

        X509Certificate x509 = getJettyCertFromKeystore(ks);

        SSLCertConfiguration config = updateDomainNameFromCert(x509);

        return updateSubjectAlternateNameFromCert(x509, config);
    }

    default X509Certificate getJettyCertFromKeystore(KeyStore ks) throws KeyStoreException {
        // KeyStore.getCertificate returns null for an unknown alias, and the cast passes the null
        // through to the caller.
        Certificate jetty = ks.getCertificate(JETTY_KEY);

        return (X509Certificate) jetty;
    }

    default SSLCertConfiguration updateDomainNameFromCert(X509Certificate x509) throws NamingException {
        SSLCertConfiguration config = new SSLCertConfiguration();
        // dn and rdns come from the same subject string, so the two fields describe the same name.
        String dn = x509.getSubjectDN().getName();
        config.dn = dn;
        config.rdns = DistinguishedNameConverter.getRdnsFromDn(dn);
        return config;
    }

    default SSLCertConfiguration updateSubjectAlternateNameFromCert(X509Certificate x509, SSLCertConfiguration config) throws CertificateParsingException {

        // Returns null when the certificate has no subject alternative name extension, in which
        // case the configuration keeps its name list as it is.
        Collection<List<?>> sans = x509.getSubjectAlternativeNames();

        if (sans != null) {
            for (List list : sans) {
                // Each entry is a two-element list: the general-name type as an Integer and then
                // its value.
                Integer typeInt = (Integer)list.get(0);
                String value = (String)list.get(1);
                SubjectAlternateType sanType;
                // Only type 7 maps to ip; every other general-name type falls to dns.
                switch (typeInt) {
                    // 7 is the iPAddress general name type
                    case 7:
                        sanType = SubjectAlternateType.ip;
                        break;
                    default:
                        sanType = SubjectAlternateType.dns;
                }

                SubjectAlternateName san = new SubjectAlternateName(sanType, value);
                config.subjectAlternateNames.add(san);
            }
        }
        return config;
    }

    /**
     * false selects the keystore wrapper and true the truststore wrapper; the same flag convention
     * is used by importCertAndPrune.
     */
    default KeytoolWrapper getKeytoolWrapper(boolean trustStore) throws SanModelException {
        if (!trustStore) {
            return KeytoolWrapperFactory.getKeystoreWrapper();
        }

        return KeytoolWrapperFactory.getTruststoreWrapper();
    }

    /**
     * Path and password come from the keystoreFile and keystorePassword properties; if either is
     * missing, invalidKeystore is thrown before any file is opened.
     */
    default KeyStore getKeyStore() throws SanModelException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        Properties props = loadWebserverProps(new Properties());
        String keystorePass = props.getProperty("keystorePassword");
        String keystoreFile = props.getProperty("keystoreFile");

        if (keystoreFile == null || keystorePass == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, null);
        }

        return loadKeyOrTrustStore(keystoreFile, keystorePass);
    }

    default KeyStore loadKeyOrTrustStore(String keystoreFile, String keystorePass) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

        // Always uses the JKS type; the input stream is closed by try-with-resources, and a wrong
        // password makes KeyStore.load fail with an IOException.
        KeyStore store = KeyStore.getInstance("jks");
        try (FileInputStream in = new FileInputStream(keystoreFile)) {
            store.load(in, keystorePass.toCharArray());
        }

        return store;
    }

    /**
     * Every property lookup in this interface passes through here, with the caller's Properties
     * object filled by InitServlet.loadWebserverEnvProperties.
     */
    default Properties loadWebserverProps(Properties props) {
        return InitServlet.loadWebserverEnvProperties(props);
    }

    /**
     * true reads the default truststore through the defaultTrustStore* properties and false the
     * user truststore through truststore*; a missing path or password gives invalidKeystore.
     */
    default KeyStore getTrustStore(boolean defaultTruststore) throws SanModelException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        Properties props = loadWebserverProps(new Properties());

        String truststorePass;
        String truststoreFile;


        if (defaultTruststore) {
            truststorePass = props.getProperty("defaultTrustStorePassword");
            truststoreFile = props.getProperty("defaultTrustStoreFile");
        } else {
            truststorePass = props.getProperty("truststorePassword");
            truststoreFile = props.getProperty("truststoreFile");
        }

        if (truststoreFile == null || truststorePass == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, null);
        }

        return loadKeyOrTrustStore(truststoreFile, truststorePass);

    }

    @SuppressFBWarnings(value = "FB.DLS_DEAD_LOCAL_STORE", justification = "07/11/18:Intentional:jdoe")
    default PrivateFileInfo getCertificateSigningFileInfo(SSLCertConfiguration config, String filename, @Nullable UriInfo uriInfo) throws Exception {

        KeytoolWrapper kt = getKeytoolWrapper(false);
        if (filename == null) {
            // A null name falls back to "server.csr", which PrivateFileImpl.createFile receives as
            // the requested name.
            filename = "server.csr";
        }

        Path csrFile = PrivateFileImpl.createFile(filename);

        // Same value as JETTY_KEY, so the request is made for the server's own key pair.
        String jettyCertAlias = "jetty";

        kt.exportCertRequest(jettyCertAlias, csrFile.toFile().getAbsolutePath(), config);

        NamedStreamingOutput nsOutput = new NamedStreamingOutput() {
            @Override
            public void write(OutputStream out) throws IOException {
                try {
                    try (FileInputStream in = new FileInputStream(csrFile.toFile())) {
                        byte[] buf = new byte[BYTES_TO_READ];
                        int n = in.read(buf);
                        while (n > 0) {
                            out.write(buf, 0, n);
                            n = in.read(buf);
                        }
                    }
                } catch (Exception e) {
                    Throwables.throwIfUnchecked(e);

                    LOG.warn("Exception received while writing output.", e);
                }
            }

            @Override
            public String getName() {
                return csrFile.toFile().getName();
            }
        };

        String nameOfFile = csrFile.toFile().getName();
        // The guid is the part of the created name before the first underscore, for example
        // "4f2a_server.csr" gives "4f2a"; a name without an underscore makes substring throw
        // StringIndexOutOfBoundsException.
        String guid = nameOfFile.substring(0, nameOfFile.indexOf('_'));
        // The URI is base URI, then the PrivateFileImpl resource path, then the guid; without a
        // UriInfo it stays null.
        URI uri = uriInfo != null ? uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build() : null;

        // The length is read after exportCertRequest has returned, so it reflects the written
        // request.
        return new PrivateFileInfo(csrFile.toFile().length(), guid, uri);
    }

    /**
     * Walks every multipart part and imports each one named "file"; other parts are skipped, the
     * response of the last import is returned, and null is returned when no "file" part exists.
     */
    default Response uploadCertificate(String alias, HttpServletRequest request, boolean useTruststore) throws Exception {
        Response response = null;
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        FileItemIterator iterator = upload.getItemIterator(request);
        if (iterator != null) {
            while (iterator.hasNext()) {
                FileItemStream item = iterator.next();
                String field = item.getFieldName();
                if ("file".equals(field)) {
                    BufferedInputStream inputStream = new BufferedInputStream(item.openStream());
                    // Only the keystore path demands a certificate authority; truststore uploads
                    // accept any certificate.
                    if (!useTruststore) {
                        Boolean isCertificateAuthority = CertificateUtilities.isCertificateAuthority(CertificateUtilities.getX509Certificate(inputStream));
                        if (!isCertificateAuthority) {
                            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.certificateAuthorityRequired, null);
                        }
                    }
                    // A null or empty alias is replaced by a random UUID, so each unnamed upload
                    // gets its own entry.
                    if (alias == null || alias.isEmpty()) {
                        String randomAlias = UUID.randomUUID().toString();
                        response = handleCertImport(randomAlias, inputStream, useTruststore, false);
                    } else {
                        response = handleCertImport(alias, inputStream, useTruststore, false);
                    }
                }
            }
        }
        return response;
    }

    /**
     * Installs a signed server certificate; unlike uploadCertificate, any part not named "file"
     * rejects the whole request with invalidParameter.
     */
    default Response uploadSignedCertificate(HttpServletRequest request) throws Exception{
        Response response = null;
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        FileItemIterator iterator = upload.getItemIterator(request);
        if (iterator != null) {
            while (iterator.hasNext()) {
                FileItemStream item = iterator.next();
                String field = item.getFieldName();
                if (!"file".equals(field)) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
                } 
                BufferedInputStream bufferedInputStream = new BufferedInputStream(item.openStream());
                Boolean isCertificateAuthority = CertificateUtilities.isCertificateAuthority(CertificateUtilities.getX509Certificate(bufferedInputStream));
                // A certificate authority is rejected with unsignedCertificate, so only a non-CA
                // certificate can replace the JETTY_KEY entry in the keystore.
                if (isCertificateAuthority) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unsignedCertificate, null);
                }
                response = handleCertImport(JETTY_KEY, bufferedInputStream, false, true);
            }
        }
        return response;
    }

    /**
     * true checks the user truststore, never the default one, and false checks the keystore; load
     * failures become invalidKeystore.
     */
    default boolean isCertificateAlreadyImported(X509Certificate incomingCertificate, boolean intoTruststore) throws SanModelException {
        boolean isCertAlreadyImported;

        if (intoTruststore) {
            try {
                isCertAlreadyImported = isCertificatePresent(incomingCertificate, getTrustStore(false));
            } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                LOG.error("Unable to get the truststore.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
            }
        } else {
            try {
                isCertAlreadyImported = isCertificatePresent(incomingCertificate, getKeyStore());
            } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                LOG.error("Unable to get the keystore.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
            }
        }

        return isCertAlreadyImported;
    }

    /**
     * Scans every alias and stops at the first certificate equal to the incoming one;
     * Certificate.equals compares the encoded forms, so an identical certificate under another
     * alias still counts.
     */
    default boolean isCertificatePresent(X509Certificate incomingCertificate, KeyStore keystore) throws SanModelException {
        try {
            Enumeration<String> aliases = keystore.aliases();
            while (aliases.hasMoreElements()) {
                X509Certificate existingCertificate = (X509Certificate) keystore.getCertificate(aliases.nextElement());

                if (existingCertificate.equals(incomingCertificate)) {
                    return true;
                }
            }
        } catch (KeyStoreException e) {
            LOG.error("Unable to access the keystore.", e);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
        }

        return false;
    }

    /**
     * Keeps only the aliases of certificates in the JETTY_KEY chain and deletes the rest; for a
     * chain of server, "inter" and "root" with a further alias "old", only "old" is removed before
     * the file is rewritten.
     */
    default void pruneKeystore() throws SanModelException {
        List<String> certificateChainAliasList = new ArrayList<>();
        try {
            KeyStore keystore = getKeyStore();
            for (Certificate certificate : keystore.getCertificateChain(JETTY_KEY)) {
                // getCertificateAlias returns the first alias whose certificate matches, so one
                // alias per chain element is kept.
                certificateChainAliasList.add(keystore.getCertificateAlias(certificate));
            }

            Enumeration<String> aliases = keystore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (!certificateChainAliasList.contains(alias)) {
                    keystore.deleteEntry(alias);
                }
            }

            Properties props = new Properties();
            props = loadWebserverProps(props);
            String keystoreFile = props.getProperty("keystoreFile");
            String keystorePass = props.getProperty("keystorePassword");
            // Writes back to the path in the keystoreFile property with keystorePassword, the same
            // pair getKeyStore loaded from.
            try (FileOutputStream fileOutputStream = new FileOutputStream(keystoreFile)) {
                keystore.store(fileOutputStream, keystorePass.toCharArray());
            }
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
            // Failures are logged, not thrown, so an import that already succeeded is not reported
            // as failed because pruning did not finish.
            LOG.error("Unable to prune the keystore.", e);
        }
    }
    
    default void importCertAndPrune(boolean intoTruststore,
                            @WillClose BufferedInputStream bufferedInputStream,
                            String alias,
                            boolean pruneKeystore) throws Exception {

        // The temporary file exists only for the keystore tool: the stream is saved, imported from
        // disk, and the file deleted whether or not the import works.
        KeytoolWrapper keytoolWrapper = getKeytoolWrapper(intoTruststore);
        File certificateFile = saveFile(bufferedInputStream);
        try {
            keytoolWrapper.importCert(alias, certificateFile);
        } catch (Exception ex) {
            // Any import failure becomes invalidCertificateFile; the finally block still deletes
            // the file and closes the stream first.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidCertificateFile, ex);
        } finally {
            try {
                Files.delete(certificateFile.toPath());
            } catch (IOException e) {
                LOG.error("Unable to delete file: {}", certificateFile.getName(), e);
            }
            bufferedInputStream.close();
        }

        // Reached only after a successful import, since a failed one has already thrown.
        if (pruneKeystore) {
            pruneKeystore();
        }
    }

    /**
     * Picks a random UUID name in the scratch directory, retrying while the name exists, then
     * copies the stream until read returns -1; the input stream is left open for the caller.
     */
    default File saveFile(InputStream uploadedInputStream) throws IOException, SanModelException {
        File scratchDir = ScratchFileImpl.findScratchDir();
        File uploadedFileLocation;
        do {
            uploadedFileLocation = new File(scratchDir, UUID.randomUUID().toString());
        } while (uploadedFileLocation.exists());
        // save it
        try (OutputStream out = new FileOutputStream(uploadedFileLocation)){
            int read = 0;
            byte[] bytes = new byte[BYTES_TO_READ];
            while ((read = uploadedInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            out.flush();
        }
        return uploadedFileLocation;
    }

    /**
     * Examines only the first multipart part: no part, or a first part not named "file", gives
     * InvalidParameterException, and upload or read errors become noFileSpecified.
     */
    default Response importCaCertificate(HttpServletRequest request, boolean useTruststore, String alias) throws Exception {
        Response response = null;
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);

        try {
            FileItemIterator iterator = upload.getItemIterator(request);
            if (iterator != null) {
                if (!iterator.hasNext()) {
                    throw new InvalidParameterException("file");
                }

                FileItemStream item = iterator.next();
                String field = item.getFieldName();
                if ("file".equals(field)) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(item.openStream());
                    Boolean isCertificateAuthority = CertificateUtilities.isCertificateAuthority(CertificateUtilities.getX509Certificate(bufferedInputStream));

                    // Truststore imports take any certificate, while keystore imports need a
                    // certificate authority or fail with rootOrIntermediateCertificateRequired.
                    if (useTruststore || isCertificateAuthority) {

                        if (alias == null || alias.isEmpty()) {
                            String randomAlias = UUID.randomUUID().toString();
                            response = handleCertImport(randomAlias, bufferedInputStream, useTruststore, false);
                        } else {
                            response =  handleCertImport(alias, bufferedInputStream, useTruststore, false);
                        }
                    } else {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.rootOrIntermediateCertificateRequired, null);
                    }
                } else {
                    throw new InvalidParameterException("file");
                }
            }
        } catch (IOException | FileUploadException e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, e);
        }
        return response;
    }

    /**
     * For the keystore, entries are marked not trusted and user-installed; for truststores, the
     * user store's entries come first and the default store's follow, marked not user-installed.
     */
    default List<X509CertInfo> getCertificateList(boolean useTruststore) throws SanModelException {
        try {
            List<X509CertInfo> ret;

            if (!useTruststore) {
                KeyStore keyStore = getKeyStore();
                Enumeration<String> aliases = keyStore.aliases();
                ret = getCertificateData(keyStore, aliases, false, true);
            } else {
                KeyStore truststore = getTrustStore(false);
                Enumeration<String> aliases = truststore.aliases();
                ret = getCertificateData(truststore, aliases, true, true);
                // Loaded separately so its entries, typed certificateAuthority by
                // getCertificateData, are appended after the user store's.
                KeyStore defaultTruststore = getTrustStore(true);
                aliases = defaultTruststore.aliases();
                ret.addAll(getCertificateData(defaultTruststore, aliases, true, false));
            }

            return ret;
        } catch (Exception e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
        }
    }

    /**
     * Matches aliases ignoring case and takes the first hit, so a user truststore alias shadows a
     * default one of the same name; no match throws objectNotFound.
     */
    default X509CertInfo getCertificateByAlias(String alias, boolean useTruststore) throws SanModelException {
        X509CertInfo ret = null;

        List<X509CertInfo> allCerts = getCertificateList(useTruststore);
        for (X509CertInfo info : allCerts) {
            if (info.getAlias().equalsIgnoreCase(alias)) {
                ret = info;
                break;
            }
        }

        if (ret == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
        }

        return ret;
    }

    /**
     * In truststore mode the user store is searched first and the default store is the fallback,
     * separately for the chain and the single certificate; a chain is preferred when present.
     */
    default Path getCertificateFileByAlias(String alias, String filename, boolean useTruststore) throws SanModelException {
        Certificate[] certificateChain;
        Certificate certificate;
        try {
            KeyStore keyStore = useTruststore ? getTrustStore(false) : getKeyStore();

            if (useTruststore) {
                KeyStore defaultTrustStore = getTrustStore(true);
                certificateChain = keyStore.getCertificateChain(alias);
                certificate = keyStore.getCertificate(alias);
                certificateChain = (certificateChain == null) ? defaultTrustStore.getCertificateChain(alias) : certificateChain;
                certificate = (certificate == null) ? defaultTrustStore.getCertificate(alias) : certificate;
            } else {
	            certificateChain = keyStore.getCertificateChain(alias);
	            certificate = keyStore.getCertificate(alias);
            }

            if (certificateChain != null) {
            	X509Certificate[] x509Chain = new X509Certificate[certificateChain.length];
            	for (int i = 0; i < certificateChain.length; i++) {
                    // Elements that are not X509Certificate leave a null slot in the array passed
                    // on.
                    if (certificateChain[i] instanceof X509Certificate) {
            			x509Chain[i] = (X509Certificate) certificateChain[i];
            		}
            	}
        	    return CertificateUtilities.getX509CertificateFile(x509Chain, filename);
            } else if (certificate != null && certificate instanceof X509Certificate) {
        		X509Certificate[] certificates = { (X509Certificate) certificate };
                return CertificateUtilities.getX509CertificateFile(certificates, filename);
        	}
        } catch (IOException | GeneralSecurityException e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidKeystore, e);
        } catch (SanModelException e) {
            // Rethrown unchanged so the broad catch below cannot re-wrap an existing
            // SanModelException as unexpectedError.
            throw e;
        } catch (Exception e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
        }
        // Reached only when neither a chain nor an X509 certificate was found under the alias;
        // being outside the try, it is not re-wrapped.
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }

    /**
     * Turns each X509 entry into an X509CertInfo; other entry types are skipped, and an entry that
     * fails is logged and left out instead of failing the list.
     */
    default List<X509CertInfo> getCertificateData (KeyStore keyStore, Enumeration<String> aliases, boolean trusted, boolean isUserInstalled) throws KeyStoreException {
        List<X509CertInfo> certificateDataList = new ArrayList<>();

        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            Certificate certificate = keyStore.getCertificate(alias);
            boolean isKeyEntry = keyStore.isKeyEntry(alias);
            if (certificate instanceof X509Certificate) {
                try {
                    X509Certificate x509 = (X509Certificate) certificate;
                    X509CertInfo data = new X509CertInfo();

                    String shaFingerprint = CertificateUtilities.getFingerprintFromCertificate(x509, SHA_1);
                    String sha256Fingerprint = CertificateUtilities.getFingerprintFromCertificate(x509, SHA_256);
                    String subjectDN = x509.getSubjectDN().getName();
                    String issuerDN = x509.getIssuerDN().getName();

                    X509CertInfo.TypeEnum type;
                    X509Certificate[] certificateChain = new X509Certificate[1];
                    certificateChain[0] = x509;
                    // Default-store entries are always typed certificateAuthority; user-installed
                    // ones are classified by CertificateUtilities.getCertificateType.
                    if (!isUserInstalled) {
                        type = X509CertInfo.TypeEnum.certificateAuthority;
                    } else {
                        type = CertificateUtilities.getCertificateType(x509);
                    }

                    data.setAlias(alias);
                    data.setShaFingerprint(shaFingerprint);
                    data.setSha256Fingerprint(sha256Fingerprint);
                    data.setSubjectDN(subjectDN);
                    data.setSubjectRdns(DistinguishedNameConverter.getRdnsFromDn(subjectDN));
                    data.setIssuerDN(issuerDN);
                    data.setIssuerRdns(DistinguishedNameConverter.getRdnsFromDn(issuerDN));
                    data.setExpire(x509.getNotAfter());
                    data.setStart(x509.getNotBefore());
                    data.setTruststore(trusted);
                    data.setUserInstalled(isUserInstalled);
                    data.setKeyEntry(isKeyEntry);
                    data.setType(type);
                    // Every listed entry gets status trusted, since it sits in one of the local
                    // stores.
                    data.setStatus(CertificateStatus.trusted);

                    certificateDataList.add(data);
                } catch (Exception e) {
                    LOG.warn("An error occurred retrieving information for the certificate.", e);
                }
            }
        }

        return certificateDataList;
    }

    /**
     * Saves the new settings and returns them as reread from the stored configuration, so the
     * caller sees what was persisted.
     */
    default CertRevocatSettings updateCertRevocationOptions(CertRevocatSettings certRevocatSettings,
                                                            boolean preventSslContextReload) throws SanModelException {
        AbstractSettingsService settingsService = SettingsServiceFactory.getService();
        try {
            settingsService.updateComponent(certRevocatSettings, true, preventSslContextReload);
            return ((SettingsConfiguration)settingsService.loadConfiguration().get()).getCertRevocatSettings();
        } catch (Exception e) {
            // URL parse errors become invalidParameter; failures waiting on the configuration
            // future and all other failures become unexpectedError.
            if (e instanceof MalformedURLException | e instanceof URISyntaxException) {
                LOG.error("Invalid OCSP Responder URL provided.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, e);
            } else if (e instanceof ExecutionException || e instanceof InterruptedException) {
                LOG.error("Unable to get the settings configuration.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
            } else {
                LOG.error("Unable to save the new settings.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
            }
        }
    }

    default CertRevocatSettings getCertRevocationSettings() throws SanModelException {
        try {
            // Blocks on the configuration future; interruption or a failed load becomes
            // unexpectedError.
            return ((SettingsConfiguration)SettingsServiceFactory.getService().loadConfiguration().get())
                    .getCertRevocatSettings();
        } catch (InterruptedException | ExecutionException e) {
            LOG.error("Unable to get the settings configuration.", e);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
        }
    }

    /**
     * An empty URL is rejected with objectNotFound before any connection is made.
     */
    default boolean testOcsp(String ocspUrlString) throws SanModelException {
        if (ocspUrlString.isEmpty()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        HttpURLConnection httpURLConnection = null;
        try {
            URL ocspUrl = new java.net.URL(ocspUrlString);
            httpURLConnection = (HttpURLConnection)ocspUrl.openConnection();
            httpURLConnection.setConnectTimeout(TIME_OUT);
            httpURLConnection.setReadTimeout(TIME_OUT);
            // A HEAD request asks only for the status line, so no response body is transferred.
            httpURLConnection.setRequestMethod("HEAD");
            int responseCode = httpURLConnection.getResponseCode();

            // Any 2xx or 3xx status counts as reachable; for example 302 gives true and 404 gives
            // false.
            return (responseCode >= 200 && responseCode <= 399);
        } catch (IOException e) {
            // MalformedURLException extends IOException, so it is checked first and becomes
            // invalidParameter, while timeouts and refusals become genericConnectionFailed.
            if (e instanceof MalformedURLException) {
                LOG.error("Invalid OCSP Responder URL provided.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, e);
            } else {
                LOG.error("Unable to connect to the OCSP Responder URL.", e);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.genericConnectionFailed, e);
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Lists certificates presented by controllers, filtered by filterType, each paired with its
     * storage system when one is known; the truststore list is loaded once and shared across all
     * entries.
     */
    default List<ManagementCertificates> getStorageSystemCertificates(FilterType filterType) throws Exception {
        List<ManagementCertificates> certificateList = new ArrayList<>();

        ControllerClientSecurityManager controllerClientSecurityManager = ControllerClientSecurityManager.getInstance();
        ControllerClientCertificateManager controllerClientCertificateManager = controllerClientSecurityManager
                .getCertificateManager();
        Map<String, DeviceCertificate> untrustedCertificates = controllerClientCertificateManager
                .getCertificates(filterType);
        Collection<StorageDevice> devices = DeviceManagerFactory.getInstance().getDeviceManager().getDevices();
        List<X509CertInfo> trustedCerts = getCertificateList(true);

        for (Map.Entry<String, DeviceCertificate> entry : untrustedCertificates.entrySet()) {
            ManagementCertificates managementCertificate = new ManagementCertificates();

            String controllerAddress = entry.getKey();
            // Normalises the address key for display; InetAddress.getByName resolves a host name,
            // and an unresolvable one throws UnknownHostException out of the method.
            InetAddress controllerInetAddress = InetAddress.getByName(controllerAddress);
            String displayedControllerAddress = controllerInetAddress.getHostAddress();
            DeviceCertificate deviceCertificate = entry.getValue();
            CertificateStatus certificateStatus = controllerClientCertificateManager
                    .getCertificateStatus(controllerAddress);
            X509Certificate certificate = deviceCertificate.getCertificate();
            X509CertInfo controllerCertificate = getControllerCertificate(certificate, certificateStatus, trustedCerts);
            // Looked up by the raw address key, not the normalised form; a null result means the
            // certificate has no storage array association.
            StorageSystemController controller = getStorageSystemController(controllerAddress, devices);

            managementCertificate.setStorageArrayAssociation((controller != null));
            managementCertificate.setAssociatedIP(displayedControllerAddress);
            managementCertificate.setCertificate(controllerCertificate);
            managementCertificate.setController(controller);

            certificateList.add(managementCertificate);
        }

        return certificateList;
    }

    /**
     * Fills an X509CertInfo for a controller certificate; on any failure the error is logged and
     * the partly filled object is returned instead of throwing.
     */
    default X509CertInfo getControllerCertificate(X509Certificate certificate,
                                                  CertificateStatus certificateStatus,
                                                  List<X509CertInfo> trustedCerts) throws SanModelException {
        X509CertInfo controllerCertificate = new X509CertInfo();

        try {
            String subjectDN = certificate.getSubjectDN().getName();
            String issuerDN = certificate.getIssuerDN().getName();
            String shaFingerprint = CertificateUtilities.getFingerprintFromCertificate(certificate, SHA_1);
            String sha256Fingerprint = CertificateUtilities.getFingerprintFromCertificate(certificate, SHA_256);
            // Non-null only when the status is trusted and the SHA-1 fingerprint matches a listed
            // truststore entry; that alias then sets the truststore and user-installed flags to
            // true.
            String alias = getAliasByShaFingerprint(certificateStatus, trustedCerts, shaFingerprint);
            KeyStore defaultTruststore = getTrustStore(true);
            KeyStore userDefinedTruststore = getTrustStore(false);
            Boolean isKeyEntry = getTruststoreKeyEntryValue(alias, defaultTruststore, userDefinedTruststore);
            X509CertInfo.TypeEnum certificateType = CertificateUtilities.getCertificateType(certificate);

            controllerCertificate.setAlias(alias);
            controllerCertificate.setShaFingerprint(shaFingerprint);
            controllerCertificate.setSha256Fingerprint(sha256Fingerprint);
            controllerCertificate.setSubjectDN(subjectDN);
            controllerCertificate.setSubjectRdns(DistinguishedNameConverter.getRdnsFromDn(subjectDN));
            controllerCertificate.setIssuerDN(issuerDN);
            controllerCertificate.setIssuerRdns(DistinguishedNameConverter.getRdnsFromDn(issuerDN));
            controllerCertificate.setStart(certificate.getNotBefore());
            controllerCertificate.setExpire(certificate.getNotAfter());
            controllerCertificate.setStatus(certificateStatus);
            controllerCertificate.setKeyEntry(isKeyEntry);
            controllerCertificate.setType(certificateType);
            if (alias != null) {
                controllerCertificate.setTruststore(true);
                controllerCertificate.setUserInstalled(true);
            } else {
                controllerCertificate.setTruststore(false);
                controllerCertificate.setUserInstalled(false);
            }
        } catch (Exception e) {
            LOG.warn("An issue occurred retrieving information for the certificate.", e);
        }

        return controllerCertificate;
    }

    /**
     * Returns the first device that owns the address: a device with a graph is matched on
     * controller addresses and also gives controller id and serial number, and a device without
     * one is matched on resolved metadata URLs and gives only array fields.
     */
    default StorageSystemController getStorageSystemController(String controllerIpAddress,
                                                               Collection<StorageDevice> devices) {
        for (StorageDevice device : devices) {
            ObjectBundle graph = device.getGraph();
            boolean foundDevice = false;
            Controller foundController = null;

            if (graph != null) {
                for (Controller controller : graph.getController()) {
                    List<String> ips = StorageSystemImpl.getControllerIpAddresses(controller);

                    if (ips.contains(controllerIpAddress)) {
                        foundDevice = true;
                        foundController = controller;
                        break;
                    }
                }
            } else {
                // A URL that fails to resolve is treated as no match, so one bad URL cannot abort
                // the search.
                if (device.getMetaData().getUrls().stream().anyMatch(url -> {
                    try {
                        return controllerIpAddress.equals(IpAddressUtilities.getInetAddress(url).getHostAddress());
                    } catch (Exception e) {
                        return false;
                    }
                })) {
                    foundDevice = true;
                }
            }

            if (foundDevice) {
                StorageSystemController storageSystemController = new StorageSystemController();
                storageSystemController.setArrayID(device.getId());
                storageSystemController.setArrayLabel(device.getName());
                storageSystemController.setArrayWWN(device.getWWN());

                if (foundController != null) {
                    storageSystemController.setControllerId(foundController.getControllerRef());
                    storageSystemController.setControllerSerialNumber(foundController.getSerialNumber());
                }

                return storageSystemController;
            }
        }

        return null;
    }

    /**
     * Compares lowercase hex SHA-1 digests of the encoded certificate, so the argument must be
     * lowercase hex without separators; "AB12" never matches "ab12".
     */
    default Path getCertificateFromSha(String shaFingerprint, String filename) throws Exception {
        ControllerClientSecurityManager controllerClientSecurityManager = ControllerClientSecurityManager.getInstance();
        ControllerClientCertificateManager controllerClientCertificateManager = controllerClientSecurityManager
                .getCertificateManager();
        Map<String, DeviceCertificate> allCertificates = controllerClientCertificateManager.getCertificates(FilterType.all);

        for (Map.Entry<String, DeviceCertificate> entry : allCertificates.entrySet()) {
            X509Certificate certificate = entry.getValue().getCertificate();

            try {
                String discoveredShaFingerprint = DatatypeConverter.printHexBinary(MessageDigest.getInstance(SHA_1).digest(certificate.getEncoded())).toLowerCase();

                if (shaFingerprint.equals(discoveredShaFingerprint)) {
                    return CertificateUtilities.getX509CertificateFile(entry.getValue().getCertificateChain(), filename);
                }
            } catch (Exception e) {
                // A certificate that cannot be digested is logged and skipped, and the search
                // continues; no match at all gives objectNotFound.
                LOG.warn("The SHA Fingerprint for device {} could not be decoded.", entry.getKey());
            }
        }

        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null, "Certificate not found");
    }

    /**
     * True when the alias is a key entry in either truststore; a null alias gives false without
     * querying, and a failed query counts as false.
     */
    default boolean getTruststoreKeyEntryValue(String alias, KeyStore defaultTruststore, KeyStore userDefinedTruststore) {
        boolean defaultTruststoreKeyEntry = false;
        boolean userDefinedTruststoreKeyEntry = false;

        if (alias != null) {
            try {
                defaultTruststoreKeyEntry = defaultTruststore.isKeyEntry(alias);
            } catch (Exception e) {
                LOG.warn("Unable to determine keyEntry status from default truststore", e);
            }
            try {
                userDefinedTruststoreKeyEntry = userDefinedTruststore.isKeyEntry(alias);
            } catch (Exception e) {
                LOG.warn("Unable to determine keyEntry status from user defined truststore", e);
            }
        }

        return (defaultTruststoreKeyEntry || userDefinedTruststoreKeyEntry);
    }

    default String getAliasByShaFingerprint(CertificateStatus certificateStatus,
                                    List<X509CertInfo> trustedCerts,
                                    String shaFingerprint) {
        // Only trusted certificates get an alias; the fingerprint comparison is exact and
        // case-sensitive, and the first matching entry wins.
        if (certificateStatus.equals(CertificateStatus.trusted)) {
            for (X509CertInfo info : trustedCerts) {
                if (info.getShaFingerprint().equals(shaFingerprint)) {
                    return info.getAlias();
                }
            }
        }

        return null;
    }

    /**
     * Filter passed to ControllerClientCertificateManager.getCertificates; each toString gives the
     * lowercase value, which equals the constant's name.
     */
    enum FilterType {
        all("all"),
        untrusted("untrusted"),
        trusted("trusted");

        private String value;

        FilterType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
