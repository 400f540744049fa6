/*
 * Builds the TLS and HTTP client setup for reaching controllers once per process and exposes it
 * through a static singleton, so initialize must run before getInstance. Construction reads the
 * truststore path and password, layers a reloadable truststore over the JVM default store with
 * ChainedTrustManager, and wraps that in ControllerClientTrustManager together with the
 * ControllerClientCertificateManager that records trust per address. Two started async clients
 * result: a main one whose trust and hostname policy follow trust.all.arrays and whose cookie
 * store deleteCookies edits, and a second one built on InsecureTrustManager with its own cookie
 * store. processTruststoreChange reloads the truststore and then reclassifies the recorded
 * certificates.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.nio.client.HttpAsyncClient;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerClientSecurityManager {

    private static final String JAVA_HOME = "java.home";
    private static final String SECURITY_DIR = "lib/security";
    private static final String CACERTS = "cacerts";
    private static final String JSSE_CACERTS = "jssecacerts";

    public static final String HTTP_NETAPP_CLIENT_TYPE_KEY = "netapp-client-type";
    private static final String HTTP_NETAPP_CLIENT_TYPE_VALUE = "rest-proxy";
    private static final String AUTH_HEADER = "WWW-Authenticate";

    private static final String MAX_TOTAL_CONNECTION_COUNT_CONFIG_NAME = "httpclient.maxtotalconnections";
    private static final String DEFAULT_MAX_TOTAL_CONNECTION_COUNT = "50";

    private static final Logger LOG = LoggerFactory.getLogger(ControllerClientSecurityManager.class);

    /**
     * Set only by initialize; getInstance throws until it is set.
     */
    private static ControllerClientSecurityManager manager;

    private final ControllerClientCertificateManager certificateManager;
    private final HostnameVerifier hostnameVerifier;
    private final SSLContext sslContext;
    private final ControllerClientTrustManager controllerClientTrustManager;
    private final ReloadableTrustManager dynamicTrustManager;
    private final CloseableHttpAsyncClient httpClient;
    private final CloseableHttpAsyncClient insecureHttpClient;
    private BasicCookieStore basicCookieStore;

    /**
     * Reads the properties and initializes the http client used to make REST requests.
     *
     * @param properties -- Exact properties as in config file(s)
     * @throws GeneralSecurityException if the trust managers or SSL contexts cannot be set up
     */
    public static void initialize(Properties properties) throws GeneralSecurityException {

        // A second call throws instead of building another set of started clients.
        if(manager != null)
        {
            throw new IllegalStateException("ControllerClientSecurityManager already initialized");
        }

        manager = new ControllerClientSecurityManager(properties);
    }

    public static ControllerClientSecurityManager getInstance()
    {
        if(manager == null)
        {
            throw new IllegalStateException("ControllerClientSecurityManager not initialized");
        }

        return manager;
    }

    public SSLContext getSSLContext()
    {
        return sslContext;
    }

    public ControllerClientCertificateManager getCertificateManager()
    {
        return certificateManager;
    }

    public HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }

    public X509ExtendedTrustManager getControllerClientTrustManager() { return controllerClientTrustManager; }

    /**
     * Order matters: the truststore is reloaded first so that updateTrust re-checks chains against
     * the new contents. If reload throws, updateTrust is skipped and the error is only logged.
     */
    public void processTruststoreChange()
    {
        try {
            dynamicTrustManager.reload();
            certificateManager.updateTrust();
        }
        catch (GeneralSecurityException e)
        {
            LOG.error("Unable to process truststore change", e);
        }
    }

    public HttpAsyncClient getHttpClient()
    {
        return httpClient;
    }

    public HttpAsyncClient getInsecureHttpClient()
    {
        return insecureHttpClient;
    }

    /**
     * Domains are matched exactly against controllerIps. A matching cookie is expired by setting
     * its expiry to epoch zero and then purged by clearExpired, while all other cookies stay. Only
     * the main client's store is affected.
     */
    public void deleteCookies(HashSet<String> controllerIps)
    {
        List<Cookie> cookies = basicCookieStore.getCookies();
        for (Cookie cookie : cookies) {
            BasicClientCookie basicClientCookie = (BasicClientCookie) cookie;
            if (basicClientCookie != null && controllerIps.contains(basicClientCookie.getDomain()))
            {
                basicClientCookie.setExpiryDate(new Date(0));
            }
        }
        basicCookieStore.clearExpired(new Date());
    }

    @SuppressFBWarnings(value = "HARDCODED_CREDENTIALS", justification = "07/03/18:Intentional:jdoe")
    private ControllerClientSecurityManager(Properties properties) throws GeneralSecurityException {

        // Boolean.valueOf gives true only for the text true, in any letter case; any other value
        // means false.
        boolean trustAllArrays = Boolean.valueOf(properties.getProperty("trust.all.arrays", "false"));

        String truststorePath = properties.getProperty("truststoreFile");

        // Missing settings fail with InvalidParameterException, a runtime exception, before any
        // trust manager or client is created.
        if(truststorePath == null)
        {
            throw new InvalidParameterException("truststoreFile not set");
        }

        File dynamicTruststore = new File(truststorePath);

        // Read truststore password from config file.
        String dynamicTruststorePassword = properties.getProperty("truststorePassword");

        if(dynamicTruststorePassword == null)
        {
            throw new InvalidParameterException("truststorePassword not set");
        }

        // Create a TrustManager that can reload it's state
        dynamicTrustManager = new ReloadableTrustManager(dynamicTruststore, dynamicTruststorePassword);

        // Load a TrustManager for the JVM's cacerts (or jssecacerts) file.
        X509ExtendedTrustManager cacertsTrustManager = new ReloadableTrustManager(getCacertsFile(),"changeit");

        // Create a chained trust manager that tries to verify certs with the dynamic truststore before looking
        // at the cacerts file.  The manager is wrapped with an extra layer that can report on the trust status
        // of certificates.
        ChainedTrustManager chainedTrustManager = new ChainedTrustManager(dynamicTrustManager, cacertsTrustManager);
        // The certificate manager and ControllerClientTrustManager share the same chained manager,
        // so reloading dynamicTrustManager affects both connection checks and updateTrust.
        certificateManager = new ControllerClientCertificateManager(chainedTrustManager);
        controllerClientTrustManager = new ControllerClientTrustManager(chainedTrustManager, certificateManager);

        // Create secure and insecure trust/hostname verifications policies.
        // Wrap secure with insecure if trust.all.arrays is true.  Safe base is the secure one
        X509ExtendedTrustManager insecureTrustManager = new InsecureTrustManager(controllerClientTrustManager);
        HostnameVerifier insecureHostnameVerifier = new InsecureHostnameVerifier();
        sslContext = SSLContext.getInstance("TLS");
        // When trust.all.arrays is true, the main context uses InsecureTrustManager wrapped around
        // controllerClientTrustManager; otherwise it uses controllerClientTrustManager directly.
        if (trustAllArrays) {
            sslContext.init(null, new TrustManager[] {insecureTrustManager}, new SecureRandom());
            hostnameVerifier = insecureHostnameVerifier;
        } else {
            sslContext.init(null, new TrustManager[] {controllerClientTrustManager}, new SecureRandom());
            hostnameVerifier = new ControllerClientHostnameVerifier();
        }

        // Both clients send this client-type header on every request.
        Collection<Header> defaultHeaders = Arrays
                .asList((Header) new BasicHeader(HTTP_NETAPP_CLIENT_TYPE_KEY, HTTP_NETAPP_CLIENT_TYPE_VALUE));
        basicCookieStore = new BasicCookieStore();
        int maxConnTotal;

        // A non-numeric setting falls back to the default of 50 with a warning; a numeric value is
        // used as given.
        try {
           maxConnTotal = Integer.valueOf(properties.getProperty(MAX_TOTAL_CONNECTION_COUNT_CONFIG_NAME, DEFAULT_MAX_TOTAL_CONNECTION_COUNT));
        } catch (NumberFormatException e) {
            LOG.warn("Unable to parse max connection count config. Falling back to default value.");
            maxConnTotal = Integer.valueOf(DEFAULT_MAX_TOTAL_CONNECTION_COUNT);
        }

        httpClient = HttpAsyncClients.custom()
                .setSSLContext(sslContext)
                .setSSLHostnameVerifier(hostnameVerifier)
                .setMaxConnTotal(maxConnTotal)
                .setDefaultHeaders(defaultHeaders)
                .setDefaultCookieStore(basicCookieStore)
                .addInterceptorFirst((HttpResponse response, HttpContext context) -> {
                    // Only a challenge whose value is exactly Symbol RPC Tunnel, compared
                    // case-sensitively, is rewritten, becoming basic realm="Symbol RPC Tunnel";
                    // all other challenges pass through unchanged. addInterceptorFirst places this
                    // rewrite ahead of the other response interceptors.
                    Header authHeader = response.getFirstHeader(AUTH_HEADER);
                    if (authHeader != null && authHeader.getValue().equals("Symbol RPC Tunnel")) {
                        response.removeHeader(authHeader);
                        response.addHeader(authHeader.getName(),
                                "basic realm=\"" + authHeader.getValue() + "\"");
                    }
                })
                .build();

        // An async client has to be started before it runs requests, so callers of getHttpClient
        // receive a running client.
        httpClient.start();

        // The second client always uses InsecureTrustManager and InsecureHostnameVerifier,
        // whatever trust.all.arrays says.
        SSLContext insecureSslContext = SSLContext.getInstance("TLS");
        insecureSslContext.init(null, new TrustManager[] {insecureTrustManager}, new SecureRandom());

        // Create an insecure client with its own cookie store that strips authentication challenges.
        insecureHttpClient = HttpAsyncClients.custom()
            .setSSLContext(insecureSslContext)
            .setSSLHostnameVerifier(insecureHostnameVerifier)
            .setMaxConnTotal(maxConnTotal)
            .setDefaultHeaders(defaultHeaders)
            .setDefaultCookieStore(new BasicCookieStore())
            .addInterceptorFirst((HttpResponse response, HttpContext context) -> {
            // Every WWW-Authenticate header is removed from this client's responses.
            response.removeHeaders(AUTH_HEADER);
    }).build();

    insecureHttpClient.start();
    }

    /**
     * Looks in java.home/lib/security for cacerts and falls back to jssecacerts when cacerts is
     * absent; the fallback path is returned even if that file does not exist either.
     */
    private static File getCacertsFile()
    {
        String javaHome = System.getProperty(JAVA_HOME);
        File javaHomeSecurityDir = new File(javaHome, SECURITY_DIR);

        File defaultTrustStoreFile = new File(javaHomeSecurityDir, CACERTS);

        if (!defaultTrustStoreFile.exists())
        {
            defaultTrustStoreFile = new File(javaHomeSecurityDir, JSSE_CACERTS);
        }
        return defaultTrustStoreFile;
    }
}
