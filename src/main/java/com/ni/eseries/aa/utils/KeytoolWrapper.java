/*
 * Builds keytool command lines for one store file and password and runs them as child processes.
 * Each public operation supplies its own options, and run appends the store, type and password. A
 * non-zero exit, timeout, I/O error or interrupt becomes IllegalStateException. exportCertRequest
 * is the only operation that turns this into a SanModelException.
 */
package com.ni.eseries.aa.utils;

import com.ni.eseries.aa.devicemgt.model.SSLCertConfiguration;
import com.ni.eseries.aa.devicemgt.model.SubjectAlternateName;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the JDK keytool on one JKS store (the web server's keystore or truststore). A keytool that
 * fails raises an IllegalStateException carrying keytool's own message, which callers inspect.
 */
public class KeytoolWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(KeytoolWrapper.class);
    private static final String STORE_TYPE = "JKS";
    private static final String KEY_ALIAS = "jetty";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String KEY_SIZE = "2048";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    /**
     * Validity of generated self-signed certificates, in days.
     */
    private static final String VALIDITY_DAYS = "3650";
    /**
     * Upper bound on waiting for keytool to exit once its output has ended.
     */
    private static final long TIMEOUT_SECONDS = 120;

    private final String keyFile;
    private final String storePassword;

    public KeytoolWrapper(String keyFile, String storePassword) {
        this.keyFile = keyFile;
        this.storePassword = storePassword;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public String getStorePassword() {
        return storePassword;
    }

    /**
     * Generates a new key pair with a self-signed certificate under the server's key alias.
     *
     * @param dn   the subject
     * @param sans subject alternate names in keytool form ("dns:name", "ip:address")
     */
    public void genKeyPair(String dn, String[] sans) {
        // The key password is set equal to the store password. The sans array must not be null,
        // and empty entries are dropped.
        List<String> args = new ArrayList<>(Arrays.asList("-genkeypair", "-alias", KEY_ALIAS,
                "-keyalg", KEY_ALGORITHM, "-keysize", KEY_SIZE, "-sigalg", SIGNATURE_ALGORITHM,
                "-validity", VALIDITY_DAYS, "-dname", dn, "-keypass", storePassword));
        addSubjectAlternateNames(args, Arrays.asList(sans));
        run(args);
    }

    /**
     * Writes a certificate signing request for the alias's key to the file, with the subject and
     * alternate names of the configuration.
     */
    public void exportCertRequest(String alias, String file, SSLCertConfiguration config) throws SanModelException {
        List<String> args = new ArrayList<>(Arrays.asList("-certreq", "-alias", alias, "-file", file,
                "-sigalg", SIGNATURE_ALGORITHM));
        String dn = config.dn;
        // A non-empty dn string wins; the RDN list is converted only when dn is missing.
        if ((dn == null || dn.isEmpty()) && config.rdns != null && !config.rdns.isEmpty()) {
            dn = DistinguishedNameConverter.getLdapRdnsFromRdns(config.rdns);
        }
        // Without -dname, keytool uses the subject it already holds for the alias.
        if (dn != null && !dn.isEmpty()) {
            args.add("-dname");
            args.add(dn);
        }
        List<String> sans = new ArrayList<>();
        if (config.subjectAlternateNames != null) {
            for (SubjectAlternateName san : config.subjectAlternateNames) {
                // Each SubjectAlternateName's toString is passed to keytool unchanged.
                sans.add(san.toString());
            }
        }
        addSubjectAlternateNames(args, sans);
        try {
            run(args);
        } catch (IllegalStateException e) {
            // Keytool failures surface here as a SanModelException of type
            // unknownKeystoreException, not as the unchecked exception the other operations throw.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unknownKeystoreException, e);
        }
    }

    /**
     * Imports a certificate file under the alias. Into the keystore under the key alias this
     * installs a CA reply on the existing key.
     */
    public void importCert(String alias, File certificateFile) {
        // -noprompt stops keytool from asking whether to trust the certificate, since stdin is
        // closed in run and could not answer.
        run(new ArrayList<>(Arrays.asList("-importcert", "-noprompt", "-trustcacerts", "-alias", alias,
                "-file", certificateFile.getAbsolutePath())));
    }

    public void deleteCert(String alias) {
        run(new ArrayList<>(Arrays.asList("-delete", "-alias", alias)));
    }

    /**
     * Joins the non-empty names into one SAN extension: ["dns:a", "", "dns:b"] gives "-ext
     * SAN=dns:a,dns:b". If none remain, no -ext is added.
     */
    private static void addSubjectAlternateNames(List<String> args, List<String> sans) {
        StringJoiner joined = new StringJoiner(",");
        for (String san : sans) {
            if (san != null && !san.isEmpty()) {
                joined.add(san);
            }
        }
        if (joined.length() > 0) {
            args.add("-ext");
            args.add("SAN=" + joined);
        }
    }

    /**
     * Runs keytool on this store with the given command and options.
     */
    private void run(List<String> args) {
        List<String> command = new ArrayList<>();
        // keytool is taken from the running JVM's java.home rather than the search path.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(args);
        // Store options go after the command's own, so every operation acts on this wrapper's
        // store.
        command.addAll(Arrays.asList("-keystore", keyFile, "-storetype", STORE_TYPE, "-storepass", storePassword));

        String output;
        int exitCode;
        try {
            // stderr is merged into stdout so that one stream carries all of keytool's messages.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin makes a keytool that prompts read end of input instead of waiting.
            process.getOutputStream().close();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                // Output is drained before waiting so keytool cannot block on a full pipe; the
                // read ends when keytool closes its output.
                in.transferTo(buffer);
            }
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // A keytool still running after the timeout is killed.
                process.destroyForcibly();
                throw new IllegalStateException("keytool " + args.get(0) + " timed out");
            }
            exitCode = process.exitValue();
            output = buffer.toString(Charset.defaultCharset());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to run keytool: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up the stack still see the interrupt.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while running keytool", e);
        }
        if (exitCode != 0) {
            LOG.warn("keytool {} failed with exit code {}: {}", args.get(0), exitCode, output.trim());
            // Both the log and the exception carry keytool's trimmed output.
            throw new IllegalStateException(output.trim());
        }
    }
}
