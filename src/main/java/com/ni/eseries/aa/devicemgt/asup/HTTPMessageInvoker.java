/*
 * Uploads an AutoSupport bundle to a fixed HTTP or HTTPS endpoint by writing a raw HTTP/1.1 PUT
 * over a plain socket. A constructor checks the x-header and bundle files, loads the x-headers
 * into a Properties object, and resolves the upload URL, delivery type and proxy.
 * dispatchAutoSupportBundle then opens the socket directly or through a CONNECT tunnel, wrapping
 * it in TLS for HTTPS. It writes the header block, the bundle bytes and a closing multipart
 * marker, then reads back the status line. Status 200 or 201 counts as success; every other
 * outcome becomes an AsupDispatchException carrying a dispatch status, and the sockets are closed
 * afterwards in every case. The static getPacFromURL runs a proxy auto-config script with local
 * helper scripts to choose a proxy or a direct route.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportHttpDeliveryType;
import com.ni.eseries.aa.restapi.beans.AsupResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HTTPMessageInvoker. Dispatches the AutoSupport messages to a HTTP(S) Server, directly or through a
 * proxy.
 */
public class HTTPMessageInvoker extends AbstractMessageInvoker implements MessageInvoker {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(HTTPMessageInvoker.class);

    /** The Constant RESOURCE. */
    private static final ResourceBundle RESOURCE =
            ResourceBundle.getBundle("com.ni.eseries.aa.devicemgt.asup.AsupMessages");

    /** The Constant USER_AGENT_HEADER_VALUE. */
    private static final String USER_AGENT_HEADER_VALUE = RESOURCE.getString("ASUP_USER_AGENT_HEADER");

    /** The Constant MIME_MULTIPART_SEPARATOR. */
    private static final String MIME_MULTIPART_SEPARATOR = RESOURCE.getString("ASUP_MIME_MULTIPART_SEPARATOR");

    /** The Constant MIME_MULTIPART_END. */
    private static final String MIME_MULTIPART_END = "--" + MIME_MULTIPART_SEPARATOR + "--";

    /**
     * Text substituted into error messages when no status code could be read, so that
     * MessageFormat receives a non-null argument.
     */
    private static final String NULL_STRING = "null";

    /** The asup x header properties file. */
    private File asupXHeaderFile;

    /** The message body file. */
    private File supportBundleFile;

    /** The x header properties. */
    private Properties xHeaderProperties;

    /** The delivery type. */
    private AutoSupportDeliveryType deliveryType;

    /** The server address. */
    private URL uploadAccessPoint;

    /** The proxy instance */
    private ASUPProxy asupProxy;

    /** The http/https connection */
    private Socket httpSocket;

    /** The tunnel connection */
    private Socket proxyTunnelSocket;

    /** The http method. */
    private AutoSupportHttpDeliveryType httpDeliveryType;

    /** The proxy credentials */
    private String proxyUsername;
    /**
     * Together with proxyUsername, this is copied onto the proxy by getProxy whenever either of
     * the two is non-null.
     */
    private String proxyPassword;
    private String proxyHost;
    private int proxyPort;

    /** The proxy auto config URL */
    private String pacURL;

    /**
     * Directory holding PacUtils.js and PacHelper.js. It is static, so every instance and the
     * static getPacFromURL read the same location.
     */
    private static String pacScriptsPath;

    /**
     * Constructor to initialize the HTTPMessageInvoker.
     * 
     * @param asupConfig
     *            the asup config
     * @param asupxHeaderFile
     *            the asup x header file
     * @param messageBodyFile
     *            the message body file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public HTTPMessageInvoker(AsupResponse asupConfig, File asupxHeaderFile, File messageBodyFile) throws IOException {

        // The order matters: the x-headers are read before the transport is set up.
        // initializeTransportParameters runs last because it needs nothing from the files, and it
        // resolves the URL and proxy that establishConnection later depends on.
        validateFile(asupxHeaderFile);
        this.asupXHeaderFile = asupxHeaderFile;
        validateFile(messageBodyFile);
        this.supportBundleFile = messageBodyFile;
        xHeaderProperties = new Properties();
        readXHeaders(xHeaderProperties, asupXHeaderFile);
        initializeTransportParameters(asupConfig);

    }

    /**
     * Creates a HTTPMessageInvoker object.
     *
     * @param currentConfig the AutoSupport configuration
     * @param asupxHeaderFile the ASUP x-header file
     * @param messageBodyFile the support bundle
     * @throws IOException Signals that an I/O error has occurred.
     */
    public HTTPMessageInvoker(@Nonnull AutoSupportConfigResponse currentConfig, @Nonnull File asupxHeaderFile,
            @Nonnull File messageBodyFile) throws IOException {

        // Same sequence as the AsupResponse constructor. Only the configuration type differs, and
        // this one passes enum values straight through instead of parsing strings.
        validateFile(asupxHeaderFile);
        this.asupXHeaderFile = asupxHeaderFile;
        validateFile(messageBodyFile);
        this.supportBundleFile = messageBodyFile;
        xHeaderProperties = new Properties();
        readXHeaders(xHeaderProperties, asupXHeaderFile);
        initializeTransportParameters(currentConfig);
    }

    /**
     * Crate an proxy instance based on proxy auto configuration.
     * 
     * @param accessPoint
     *            The url end point to be reachable
     * @param pacFileURLString
     *            The proxy auto config file URL string
     * @return ASUPProxy instance created based on the resolved proxy
     * @throws ProxyAutoConfigException
     *             Signals that an proxy auto config exception has occurred.
     */
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = "12/19/14:Intentional:devuser")
    public static ASUPProxy getPacFromURL(URL accessPoint, String pacFileURLString) throws ProxyAutoConfigException {
        ScriptEngine scriptEngine = null;
        URL pacFileURL = null;
        InputStream pacInputStream = null;
        BufferedReader in = null;
        StringBuffer pacStringBuffer = null;
        ASUPProxy asupProxy = null;
        Invocable invocableEngine = null;

        // The PAC file is read line by line. A newline is appended only after non-empty lines, so
        // blank lines are dropped and every kept line ends in "\n". Any failure while opening or
        // reading is reported as a ProxyAutoConfigException naming the PAC URL, and the original
        // exception is not attached.
        try {
            pacFileURL = new URL(pacFileURLString);
            pacStringBuffer = new StringBuffer();
            String str;
            pacInputStream = pacFileURL.openStream();
            in = new BufferedReader(new InputStreamReader(pacInputStream, "utf-8"));

            while ((str = in.readLine()) != null) {
                pacStringBuffer.append(str);
                if (str.length() != 0) 
                	pacStringBuffer.append("\n");

            }

        } catch (Exception e) {
            throw new ProxyAutoConfigException(
                    "Error occured while reading or could not read the PAC file "+pacFileURLString);

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("Unable to close File Reader", e);
                }
            }
        }

        // The helper scripts are appended after the PAC text, so one eval defines the PAC's
        // FindProxyForURL and the helper functions together in a single script scope.
        String pacUtilsPath = pacScriptsPath + HTTPConstants.FILE_SEPARATOR + "PacUtils.js";
        pacStringBuffer.append(readPACFile(pacUtilsPath));

        String pacHelperPath = pacScriptsPath + HTTPConstants.FILE_SEPARATOR + "PacHelper.js";
        pacStringBuffer.append(readPACFile(pacHelperPath));

        ScriptEngineManager manager = new ScriptEngineManager();
        // Asks the JDK for a JavaScript engine by name. When the runtime ships none,
        // getEngineByName returns null, and that case is reported explicitly instead of failing
        // later with a NullPointerException.
        scriptEngine = manager.getEngineByName("javascript");
        if (scriptEngine == null) {
            throw new ProxyAutoConfigException("Script engine not found.");
        }

        try {
            scriptEngine.eval(pacStringBuffer.toString());
            invocableEngine = (Invocable) scriptEngine;
            String accessPointString = accessPoint.toString();
            // The host is resolved through DNS and replaced by its IP address in the URL string.
            // The PAC function therefore sees an address in both arguments. A failed lookup
            // surfaces as an UnknownHostException and is rewrapped by the catch below.
            String accessPointAddress = InetAddress.getByName(accessPoint.getHost()).getHostAddress();
            accessPointString = accessPointString.replace(accessPoint.getHost(), accessPointAddress);

            Object routeStatus = invocableEngine.invokeFunction("FindProxyForURL", accessPointString, accessPointAddress);

            // Only two answer forms are accepted. For example, "PROXY host:3128" split on "PROXY"
            // gives ["", " host:3128"]. Splitting the second element on ":" gives [" host",
            // "3128"], which is trimmed to host "host" and port 3128. "DIRECT" yields null,
            // meaning no proxy.
            if (((String) routeStatus).startsWith("PROXY")) {
                String[] hostDetails = ((String) routeStatus).split("PROXY");
                final int HOST_ADDR = 0;
                final int PORT_VAL = 1;
                String[] proxyDetails = hostDetails[PORT_VAL].split(":");
                asupProxy = new ASUPProxy();
                asupProxy.setHost(proxyDetails[HOST_ADDR].trim());
                asupProxy.setPort(Integer.valueOf(proxyDetails[PORT_VAL].trim()));
                return asupProxy;
            } else {
                if (((String) routeStatus).equals("DIRECT")) {
                    return null;
                } else {
                    throw new ProxyAutoConfigException("Proxy provided in PAC file is not supported.");
                }
            }
        } catch (Exception e) {
            // This also catches the ProxyAutoConfigException thrown just above, along with cast,
            // number-format and script errors. It rethrows with the caught exception's message and
            // that exception's own cause.
            throw new ProxyAutoConfigException(e.getMessage(), e.getCause());
        }

    }

    /**
     * Reads a local script file into one string, using the same rule as getPacFromURL: blank lines
     * are dropped and each non-empty line is followed by "\n". The canonical path is logged and
     * opened, so relative segments in pacScriptsPath are resolved first.
     */
    private static String readPACFile(String pacFileURLString) throws ProxyAutoConfigException {
        FileInputStream pacInputStream = null;
        BufferedReader in = null;
        StringBuffer pacStringBuffer = null;

        try {
            File file = new File(pacFileURLString);
            LOG.info("Reading PAC File: {}", file.getCanonicalPath());

            pacInputStream = new FileInputStream(file.getCanonicalFile());
            in = new BufferedReader(new InputStreamReader(pacInputStream, "utf-8"));
            String str;
            pacStringBuffer = new StringBuffer();

            // pacStringBuffer is created only after the stream opens. Any earlier failure throws,
            // so the return below never sees it null.
            while ((str = in.readLine()) != null) {
                pacStringBuffer.append(str);
                if (str.length() != 0) pacStringBuffer.append("\n");
            }

        } catch (Exception e) {
            throw new ProxyAutoConfigException(e.getMessage(), e.getCause());

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("Unable to close File Reader");

                }
            }
        }

        return pacStringBuffer.toString();

    }

    /**
     * Gets the status code.
     * 
     * @param in
     *            the in buffered reader
     * @return the status code
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private String readResponseStatusCode(@Nonnull BufferedReader in) throws IOException {
        // Reads lines until a blank line or end of stream, which is the end of an HTTP response
        // header block. The last line starting with "HTTP/" supplies the code. For example,
        // "HTTP/1.1 407 Proxy Authentication Required" split on spaces gives "407" at index 1.
        // Returns null when no such line arrives.
        String statusCode = null;
        String responseLine = null;
        LOG.debug("Reading HTTP Response Status Code");
        while ((responseLine = in.readLine()) != null && !responseLine.equals("")) {
            LOG.debug("HTTP Response Line: {}", responseLine);
            if (responseLine.startsWith("HTTP/")) {
                String[] statusResponseArray = responseLine.split(" ");
                statusCode = statusResponseArray[1].trim();
            }
        }
        return statusCode;
    }

    /**
     * Write file to stream.
     * 
     * @param os
     *            the output stream
     * @param file
     *            the file to be read
     * @throws FileNotFoundException
     *             Signals that the file was not found.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static void writeFileToStream(OutputStream os, File file) throws FileNotFoundException, IOException {
        // Copies the file in 8 KB chunks without closing the output stream. The caller owns that
        // stream and keeps writing to it afterwards.
        LOG.info("Reading file '{}' and writing to output stream", file);
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }

        }

    }

    /**
     * Initializes transport layer specific information (http/https address and proxy information).
     * 
     * @param asupConfig
     *            The current AutoSupport configuration.
     * @throws MalformedURLException
     *             Signals that the method did not provide a valid URL.
     * @deprecated Use the initializeTransportParameters() with AutoSupportConfigResponse instead
     */
    @Deprecated
    private void initializeTransportParameters(@Nonnull AsupResponse asupConfig) throws MalformedURLException {

        // Converts the string settings from the older response bean into the enums with fromValue,
        // then shares the common setup below.
        AutoSupportDeliveryType deliveryType =
                AutoSupportDeliveryType.fromValue(asupConfig.getDeliveryType());

        AutoSupportHttpDeliveryType httpDeliveryType = 
                AutoSupportHttpDeliveryType.fromValue(asupConfig.getHttpDeliveryType());
        
        initializeTransportParameters(deliveryType, httpDeliveryType);
    }

    /**
     * Initializes transport layer specific information (http/https address and proxy information).
     * 
     * @param currentConfig The current AutoSupport configuration.
     * @throws MalformedURLException Signals that the method did not provide a valid URL.
     */
    private void initializeTransportParameters( @Nonnull AutoSupportConfigResponse currentConfig) 
            throws MalformedURLException {
        
        initializeTransportParameters(currentConfig.getDeliveryType(), currentConfig.getHttpDeliveryType());
    }
    
    /**
     * Chooses the scheme from the delivery type: http selects the HTTP address, and every other
     * delivery type selects the HTTPS one. Both use the inherited FEATURE_PHASE. A null
     * httpDeliveryType falls back to direct.
     */
    private void initializeTransportParameters( @Nonnull AutoSupportDeliveryType deliveryType, 
            @Nonnull AutoSupportHttpDeliveryType httpDeliveryType) throws MalformedURLException {
        
        this.deliveryType = deliveryType;

        // Determine the proper URL for the delivery type.
        String accessPoint =
                (deliveryType == AutoSupportDeliveryType.http) ? getHttpUploadAddress(FEATURE_PHASE)
                        : getHttpsUploadAddress(FEATURE_PHASE);

        // A malformed address makes new URL throw MalformedURLException, which propagates out of
        // the constructor.
        this.uploadAccessPoint = new URL(accessPoint);
        // getProxy returns whatever the asupProxy field currently holds, so this assignment keeps
        // the field's existing value and only applies any stored credentials to it. A null proxy
        // makes establishConnection connect directly.
        this.asupProxy = getProxy(this.uploadAccessPoint);

        this.httpDeliveryType = (httpDeliveryType != null) ? httpDeliveryType : AutoSupportHttpDeliveryType.direct;
    }
    
    /**
     * Gets the http upload access point to be used for the auto support message delivery.
     * 
     * @return the http upload address.
     */
    @Nonnull
    public static String getHttpUploadAddress() {
        // Uses the same FEATURE_PHASE as initializeTransportParameters, so this matches the HTTP
        // URL an instance would build.
        return getHttpUploadAddress(FEATURE_PHASE);
    }

    /**
     * Gets the HTTP upload address for the specified feature phase.
     *
     * @param featurePhase the feature phase
     * @return the address
     */
    @Nonnull
    private static String getHttpUploadAddress(@Nonnull AutoSupportFeaturePhase featurePhase) {
        LOG.debug("Received feature phase: {}", featurePhase);
        // The release phase selects the first address. Every other phase, including any added
        // later to the enum, selects the second.
        return (featurePhase == AutoSupportFeaturePhase.release) ? "http://support.asup.example/put/AsupPut/"
                : "http://testbed.asup.example/put/AsupPut/";
    }

    /**
     * Gets the HTTPS upload address for the specified feature phase.
     *
     * @param featurePhase the feature phase
     * @return the address
     */
    private static String getHttpsUploadAddress(@Nonnull AutoSupportFeaturePhase featurePhase) {
        LOG.debug("Received feature phase: {}", featurePhase);
        // Same phase rule as the HTTP variant, applied to the HTTPS addresses.
        return featurePhase == AutoSupportFeaturePhase.release ? "https://support.asup.example/put/AsupPut/"
                : "https://testbed.asup.example/put/AsupPut/";
    }

    /**
     * Gets the https upload access point to be used for the auto support message delivery.
     * 
     * @return the https upload address.
     */
    public static String getHttpsUploadAddress() {
        return getHttpsUploadAddress(FEATURE_PHASE);
    }

    /**
     * Gets the proxy.
     * 
     * @param accessPoint
     *            the access url
     * @return the proxy.
     */
    public synchronized ASUPProxy getProxy(URL accessPoint) {
    	
        // Credentials are pushed onto the proxy when either field is non-null, so a null value can
        // overwrite one already on the proxy. doProxyTunnelHandshake sends authentication only
        // when both are non-null. Synchronized so that copying the credentials and returning the
        // proxy happen as one step per instance.
        if (asupProxy != null) {
            if (proxyUsername != null || proxyPassword != null) {
                asupProxy.setUserName(proxyUsername);
                asupProxy.setPassword(proxyPassword);
            }
            
        }

        return asupProxy;
    }

    /**
     * Dispatch the support bundle to the AutoSupport server location.
     * 
     * @throws AsupDispatchException
     */
    @Override
    public void dispatchAutoSupportBundle() throws AsupDispatchException {
        dispatchASUPMessageOverHttp();
    }

    /**
     * Dispatch ASUP message over HTTP(S).
     * 
     * @throws AsupDispatchException
     *             the asup dispatch exception
     */
    private void dispatchASUPMessageOverHttp() throws AsupDispatchException {
        // The connection is opened before anything is computed. Connection and proxy errors
        // therefore surface before the bundle file is touched, and closeConnection in the finally
        // block still cleans up.
        try {
            establishConnection();
            long contentLength = 0;
            boolean sendBundleFile = false;

            if (supportBundleFile != null) {
                sendBundleFile = true;
                // Content-Length must equal the exact body bytes. For a 1000-byte bundle and a
                // 10-character separator, the result is 1000 + 2 for the CRLF, plus 14 for "--" +
                // separator + "--", which is 1016. This relies on the marker being ASCII, so its
                // character count equals its UTF-8 byte count.
                contentLength = supportBundleFile.length() + "\r\n".length();
            } 

            contentLength += MIME_MULTIPART_END.length();
            String httpHeader = getHTTPRequestHeader(contentLength);

            // Closing the socket's output stream closes the socket itself. For that reason the
            // response is read inside this block rather than after it.
            try (OutputStream os = httpSocket.getOutputStream()) {
                os.write(httpHeader.getBytes("UTF-8"));

                // Write file content
                if (sendBundleFile) {
                    writeFileToStream(os, supportBundleFile);
                    os.write("\r\n".getBytes("UTF-8"));
                }

                os.write(MIME_MULTIPART_END.getBytes("UTF-8"));
                os.flush();

                try (BufferedReader in =
                        new BufferedReader(new InputStreamReader(httpSocket.getInputStream(), "utf-8"))) {
                    String statusCode = readResponseStatusCode(in);
                    // Only 200 and 201 count as success. Any other code, or no status line at all,
                    // becomes a failed dispatch whose message includes the code or "null".
                    if (null != statusCode && (statusCode.equals("200") || statusCode.equals("201"))) {
                        LOG.info("AutoSupport message successfully uploaded.");
                    } else {
                        LOG.error("AutoSupport message upload failed with status code: {}", statusCode);
                        String errorMessage =
                                MessageFormat.format(RESOURCE.getString("ASUP_MSG_DELIVERY_FAIL_STATUS"),
                                        statusCode != null ? statusCode : NULL_STRING);
                        throw new AsupDispatchException(errorMessage,
                                AutoSupportDispatchStatus.failed);
                    }
                }
            }

        } catch (AsupDispatchException ade) {
            throw ade;
        } catch (UnknownHostException uhe) {
            LOG.error("Unable to find the AutoSupport upload host", uhe);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_INVALID_HOST"),
                    AutoSupportDispatchStatus.invalidHostUploadUrl, uhe);
            
        } catch (SSLException sslException) {
            LOG.error("Invalid Certification Authority (CA) certificate", sslException);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_INVALID_TRUST_STORE"),
                    AutoSupportDispatchStatus.failed, sslException);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            LOG.error("No provider supports a trust manager SPI implementation for the specified protocol",
                    noSuchAlgorithmException);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_INVALID_PROTOCOL"),
                    AutoSupportDispatchStatus.invalidProtocol, noSuchAlgorithmException);
        } catch (UnsupportedEncodingException uee) {
            LOG.error("Encoding not supported", uee);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_UNSUPPORTED_ENCODING"),
                    AutoSupportDispatchStatus.unsupportedEncoding, uee);
        } catch (FileNotFoundException e) {
            LOG.error("Bundle file not found", e);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_NO_BUNDLE_FILE"),
                    AutoSupportDispatchStatus.bundleNotFound, e);
        } catch (SocketTimeoutException ste) {
            LOG.error("Socket timeout", ste);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_IO_ERROR"),
                    AutoSupportDispatchStatus.socketTimeout, ste);
        } catch (IOException ioe) {
            LOG.error("Socket read/write failed", ioe);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_IO_ERROR"),
                    AutoSupportDispatchStatus.socketIoError, ioe);
        } catch (ProxyAutoConfigException pac) {
            LOG.error("Proxy auto configuration error", pac);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_PROXY_ERROR"),
                    AutoSupportDispatchStatus.proxyError, pac);
        } catch (Exception e) {
            LOG.error("Unknown error occurred while dispatching the AutoSupport bundle", e);
            throw new AsupDispatchException(RESOURCE.getString("ASUP_MSG_DELIVERY_UNKNOWN_ERROR"),
                    AutoSupportDispatchStatus.unknownError, e);
        } finally {
            // Runs on success and on every failure path, so no socket outlives a dispatch attempt.
            closeConnection();
        }
    }

    /**
     * Close the server socket/proxy connection.
     */
    private void closeConnection() {
        // Once httpSocket closes, the tunnel reference is dropped too. In the proxied HTTP case
        // the two are the same socket. In the HTTPS case the TLS socket was layered with autoClose
        // set to true, which closes the tunnel along with it.
        if (httpSocket != null) {
            try {
                httpSocket.close();
                httpSocket = null;
                proxyTunnelSocket = null;
            } catch (IOException ie) {
                LOG.error("Failed to close the server socket connection.", ie);
            }
        }

        // Reached with a live tunnel when httpSocket was never assigned or failed to close, for
        // example after a failed handshake.
        if (proxyTunnelSocket != null) {
            try {
                proxyTunnelSocket.close();
                proxyTunnelSocket = null;
            } catch (IOException ie) {
                LOG.error("Failed to close the tunnel connection.", ie);
            }
        }
    }

    /**
     * Establish a connection for http upload.
     * 
     * @throws UnknownHostException
     *             when failed to establish the connection with proxy.
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ProxyAutoConfigException
     */
    private void establishConnection() throws UnknownHostException, NoSuchAlgorithmException,
            UnsupportedEncodingException, IOException, ProxyAutoConfigException {
        String remoteServer = uploadAccessPoint.getHost();
        // getPort returns -1 when the URL names no port. In that case 80 is used for HTTP and 443
        // for HTTPS below.
        int port = uploadAccessPoint.getPort();

        if (deliveryType == AutoSupportDeliveryType.http) {
            if (asupProxy != null) {

                try {
                    proxyTunnelSocket = new Socket(asupProxy.getHost(), asupProxy.getPort());
                    // Read timeout of 180000 ms, which is three minutes. A read blocked longer
                    // throws SocketTimeoutException, which dispatch reports with the socketTimeout
                    // status.
                    proxyTunnelSocket.setSoTimeout(180000);
                } catch (ConnectException connex) {
                    LOG.error("Connection Failure!", connex);
                    throw new ProxyAutoConfigException(
                            "Failed to connect to URL through proxy host and port.", connex);
                }
                if (!doProxyTunnelHandshake(proxyTunnelSocket, remoteServer, (port == -1 ? 80 : port))) {

                    proxyTunnelSocket.close();
                    proxyTunnelSocket = null;
                    throw new ProxyAutoConfigException("Failed to connect to URL through proxy.");
                } else {
                    // For plain HTTP the tunnel socket is used directly as the request socket once
                    // the proxy has accepted CONNECT.
                    httpSocket = proxyTunnelSocket;
                }
            } else {
                this.httpSocket = new Socket(remoteServer, ((port == -1) ? 80 : port));
                this.httpSocket.setSoTimeout(180000);
            }
        } else { // For HTTPS call.

            SSLContext sc = SSLContext.getDefault();
            // This replaces the process-wide default SSL socket factory for HttpsURLConnection
            // with the default context's factory. It therefore affects every HTTPS connection in
            // the JVM that relies on that default.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

            if (asupProxy != null) {
                try {
                    proxyTunnelSocket = new Socket(asupProxy.getHost(), asupProxy.getPort());
                    proxyTunnelSocket.setSoTimeout(180000);
                } catch (ConnectException connex) {
                    LOG.error("Failed to connect.", connex);
                    throw new ProxyAutoConfigException(
                            "Failed to connect to host through URL through proxy host and port.", connex);
                }
                if (!doProxyTunnelHandshake(proxyTunnelSocket, remoteServer, (port == -1 ? 443 : port))) {

                    proxyTunnelSocket.close();
                    proxyTunnelSocket = null;
                    throw new ProxyAutoConfigException("Failed to connect to URL through proxy.");
                } else {
                    // Layers TLS over the already-tunnelled socket, naming the remote server so
                    // the handshake targets it rather than the proxy. The true flag makes closing
                    // the TLS socket also close the tunnel.
                    httpSocket = factory.createSocket(proxyTunnelSocket, remoteServer, port, true);
                    enableHostnameVerification(httpSocket);
                    httpSocket.setSoTimeout(180000);
                }
            } else {
                this.httpSocket = factory.createSocket(remoteServer, ((port == -1) ? 443 : port));
                enableHostnameVerification(this.httpSocket);
                this.httpSocket.setSoTimeout(180000);
            }
        }
    }

    /**
     * Makes the TLS handshake check that the server certificate matches the requested host name.
     *
     * @param socket
     *            the socket created by the SSL socket factory
     */
    private static void enableHostnameVerification(Socket socket) {
        // Setting the endpoint identification algorithm to "HTTPS" makes the JSSE handshake reject
        // a certificate whose names do not match the host. Sockets that are not SSLSocket are left
        // unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
        }
    }

    /**
     * Gets the HTTP test request header.
     * 
     * @param contentLength
     *            the content length along with multipart file boundary
     * @return the HTTP test request header
     */
    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", 
            justification = "04/03/15:Intentiona:devuser")            
    private String getHTTPTestRequestHeader(long contentLength) {
        String version = "";
        try {
        	String tmpVersion = getClass().getPackage().getImplementationVersion();
        	version = tmpVersion == null ? "dev" : tmpVersion;
        } catch (Throwable t) {
        	version = "3";
        }
        StringBuffer httpRequestheaders = new StringBuffer();

        // Builds the same request line and headers as getHTTPRequestHeader, but declares
        // multipart/form-data and reads the bundle's name without a null check.
        httpRequestheaders.append("PUT").append(" ").append(uploadAccessPoint.getFile())
                .append(supportBundleFile.getName()).append(" ").append("HTTP/1.1")
                .append("\r\n").append("Host: ")
                .append(uploadAccessPoint.getHost()).append("\r\n");

        httpRequestheaders.append("User-Agent: ").append(USER_AGENT_HEADER_VALUE)
                .append("\r\n");

        httpRequestheaders.append("Connection: close").append("\r\n");

        httpRequestheaders.append("Content-Type: ")
                .append("multipart/form-data").append("\r\n");

        httpRequestheaders.append("Content-Length: ").append(contentLength)
                .append("\r\n");

        httpRequestheaders.append("Cache-Control: no-store").append("\r\n");

        Iterator<Object> iter = xHeaderProperties.keySet().iterator();
        while (iter.hasNext()) {
            String headerName = (String) iter.next();
            httpRequestheaders.append(headerName).append(": ")
                    .append(xHeaderProperties.getProperty(headerName)).append("\r\n");
        }
        httpRequestheaders.append("\r\n");

        return httpRequestheaders.toString();
    }

    /**
     * Gets the HTTP request header.
     * 
     * @param contentLength
     *            the content length along with multipart file boundary
     * @return the HTTP request header
     */
    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", 
    		justification = "04/03/15:Intentiona:devuser")            
    private String getHTTPRequestHeader(long contentLength) {
        String version = "";
        try {
        	String tmpVersion = getClass().getPackage().getImplementationVersion();
        	version = tmpVersion == null ? "dev" : tmpVersion;
        } catch (Throwable t) {
        	version = "3";
        }
        StringBuffer httpRequestheaders = new StringBuffer();
        String bundleFileName;

        // getFile returns the URL's path plus any query. The bundle's file name is appended to it,
        // so an access point ending in "/up/" with bundle "b.7z" gives "PUT /up/b.7z HTTP/1.1".
        httpRequestheaders.append("PUT").append(" ").append(uploadAccessPoint.getFile());

       // With no bundle file the name is a single space, and only the closing marker is sent as
       // the body.
       bundleFileName = (supportBundleFile != null) ? supportBundleFile.getName() : " ";
        httpRequestheaders.append(bundleFileName).append(" ").append("HTTP/1.1")
                .append("\r\n").append("Host: ")
                .append(uploadAccessPoint.getHost()).append("\r\n");

        httpRequestheaders.append("User-Agent: ").append(USER_AGENT_HEADER_VALUE)
                .append("\r\n");

        // Asks the server to close the connection after responding, so the status read in dispatch
        // is followed by end of stream rather than a kept-alive socket.
        httpRequestheaders.append("Connection: close").append("\r\n");

        httpRequestheaders.append("Content-Type: ")
                .append("application/x-7z-compressed").append("\r\n");

        httpRequestheaders.append("Content-Length: ").append(contentLength)
                .append("\r\n");

        httpRequestheaders.append("Cache-Control: no-store").append("\r\n");

        // Every x-header property becomes one header line. The order follows the Properties key
        // iteration, not the order of the file.
        Iterator<Object> iter = xHeaderProperties.keySet().iterator();
        while (iter.hasNext()) {
            String headerName = (String) iter.next();
            httpRequestheaders.append(headerName).append(": ")
                    .append(xHeaderProperties.getProperty(headerName)).append("\r\n");
        }

        // The empty line ends the header block. The body bytes written by dispatch follow
        // immediately, and the Content-Length value counts only those bytes.
        httpRequestheaders.append("\r\n");

        return httpRequestheaders.toString();
    }

    /**
     * Do proxy tunnel handshake.
     * 
     * @param proxyTunnel
     *            the socket connected to the proxy
     * @param remoteServer
     *            the host to connect to through the proxy
     * @param port
     *            the port
     * @return true, if the handshake for the proxy connection is successful, false otherwise.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ProxyAutoConfigException
     */

    private boolean doProxyTunnelHandshake(Socket proxyTunnel, String remoteServer, int port)
            throws UnsupportedEncodingException, IOException, ProxyAutoConfigException {

        Writer out = null;
        BufferedReader in = null;
        String authentication = null;
        boolean connectStatus = false;
        String statusCode = null;

        LOG.debug("Requesting HTTP proxy to connect to given Host");
        StringBuffer connectHttpRequest = new StringBuffer();
        // A CONNECT request asks the proxy to open a raw TCP tunnel to host:port. After a 200
        // reply, bytes on this socket go straight to the remote server.
        connectHttpRequest.append("CONNECT").append(" ").append(remoteServer).append(":").append(port).append(" ")
                .append("HTTP/1.1").append("\r\n")
                .append("Host: ").append(remoteServer).append(":").append(port)
                .append("\r\n");

        if (asupProxy != null) {
            // Basic authentication is sent only when both the user name and the password are
            // non-null. "user:password" is encoded as UTF-8 bytes and then Base64.
            if (asupProxy.getUserName() != null && asupProxy.getPassword() != null) {
                LOG.debug("Proxy requires username and password");
                authentication = asupProxy.getUserName() + ":" + asupProxy.getPassword();
                connectHttpRequest.append("Proxy-Authorization: ").append("Basic ").append(DatatypeConverter.printBase64Binary(authentication.getBytes("utf-8")))
                        .append("\r\n");
            }
        }

        // The writer and reader are not closed on purpose. Closing them would close the socket
        // streams and so the tunnel that the upload still needs.
        out = new OutputStreamWriter(proxyTunnel.getOutputStream(), "US-ASCII");
        out.write(connectHttpRequest.toString());
        // This second CRLF ends the CONNECT header block. Without it the proxy would keep waiting
        // for more headers.
        out.write("\r\n");
        out.flush();

        in = new BufferedReader(new InputStreamReader(proxyTunnel.getInputStream(), "US-ASCII"));
        statusCode = readResponseStatusCode(in);
        // Returns true only for 200. A 407 reply and every other outcome, including a missing
        // status line, throw ProxyAutoConfigException, so the method never returns false.
        if (statusCode != null && statusCode.equals("200")) {
            connectStatus = true;
        } else if (statusCode != null && statusCode.equals("407")) {
            LOG.warn("Authentication required for Proxy Connection");
            throw new ProxyAutoConfigException(RESOURCE.getString("ASUP_HTTP_PROXY_AUTHENTICATION_FAILURE"));
        } else {
            LOG.warn("Proxy handshake call failed with status code: " + statusCode);
            if (statusCode == null) statusCode = NULL_STRING;
            throw new ProxyAutoConfigException(MessageFormat.format(
                    RESOURCE.getString("ASUP_HTTP_PROXY_CONNECT_FAILURE"), statusCode));
        }
        return connectStatus;
    }

    @Override
    @Nonnull
    public String getDispatchAddress() {
        // Both branches use the public static getters and so the same FEATURE_PHASE. Any delivery
        // type other than http reports the HTTPS address, just as initializeTransportParameters
        // chose it.
        if (deliveryType == AutoSupportDeliveryType.http) {
            return getHttpUploadAddress() ;
        } else {
            return getHttpsUploadAddress();
        }
    }

}
