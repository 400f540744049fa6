/*
 * Serves the REST endpoints that list, read, add, update and remove managed storage systems and
 * report their capabilities. Adding a system validates the request, can probe every controller
 * address over a symbol client to check or discover the array WWN, and registers the system with
 * the shared DeviceManager. It can then import self-signed controller certificates, using an HTTPS
 * probe to learn each controller's slot, and checks the stored password, undoing the registration
 * and the imports if authentication fails. Reads go through mkStorageSystemResp, which uses device
 * metadata and adds object-graph figures once a graph exists. Removal issues asynchronous removals
 * and gathers failed ids into one 422 response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.ArrayManagementService;
import com.ni.eseries.aa.devicemgt.CertificateChangeService;
import com.ni.eseries.aa.devicemgt.CertificateConfigFactory;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolClientStrategy;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientCertificateManager;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.certificate.DeviceCertificate;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMDeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.StatelessRequest;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.StorageSystemCreateRequest;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AddStorageSystemReturn;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.CapabilitiesResponse;
import com.ni.eseries.aa.restapi.beans.CertificateStatus;
import com.ni.eseries.aa.restapi.beans.DiscoveredController;
import com.ni.eseries.aa.restapi.beans.KeyValue;
import com.ni.eseries.aa.restapi.beans.ManagementPortType;
import com.ni.eseries.aa.restapi.beans.StorageSystemAttributes;
import com.ni.eseries.aa.restapi.beans.StorageSystemResponse;
import com.ni.eseries.aa.restapi.beans.StorageSystemUpdateRequest;
import com.ni.eseries.aa.symbolproxy.SymbolRedirect;
import com.ni.eseries.aa.utils.IpAddressUtilities;
import com.ni.eseries.aa.utils.KeytoolWrapper;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.rpc.Client;
import devmgr.api.rpc.HttpRpcClient;
import devmgr.api.rpc.NIORPCClient;
import devmgr.api.symbol.Capability;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.DiscoveryResponse;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.DriveType;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.NetInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SAData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.nio.client.HttpAsyncClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAX-RS resource under storage-systems/. Every endpoint gets the DeviceManager from the
 * DeviceManagerFactory singleton rather than holding its own. The request field is inherited and
 * is set only by the injecting constructor; removeStorageSystem reads headers and the locale from
 * it.
 */
@V2
@V3
@Api(value = "Storage-Systems", description = "Manage storage-systems and their associated resources")
@Path("storage-systems/")
public class StorageSystemImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(StorageSystemImpl.class);

    /**
     * removeStorageSystem treats an id with this text, compared case-insensitively, as the
     * stateless system rather than as a device lookup.
     */
    public static final String STATELESS_IDENTIFIER = "stateless";
    /**
     * Placeholder values that controller interface data reports for unset addresses;
     * getControllerIpAddresses skips an address equal to either one.
     */
    private static final String EMPTY_IPV4_ADDRESS = "0.0.0.0";
    private static final String EMPTY_IPV6_ADDRESS = "00000000000000000000000000000000";
    /**
     * forceHttpsConnections takes the controller slot from the text between these two tags in the
     * body of the HTTPS probe response.
     */
    private static final String CONTROLLER_OPEN_TAG = "<controllerPosition>";
    private static final String CONTROLLER_CLOSE_TAG = "</controllerPosition>";
    private static final String SCHEME_HTTPS = "https";
    private static final String HTTP_PATH = "/devmgr/utils/about";
    private static final int HTTPS_PORT = 8443;
    /**
     * Slot values read by the HTTPS probe, mapped to alias suffixes in acceptCertificates. A
     * certificate from slot "1" of an array with WWN W is stored under the alias W-a, and one from
     * slot "2" under W-b.
     */
    private static final String CONTROLLER_A_POSITION = "1";
    private static final String CONTROLLER_B_POSITION = "2";
    private static final String CONTROLLER_A_APPENDER = "-a";
    private static final String CONTROLLER_B_APPENDER = "-b";

    /**
     * Leaves request unset, so removeStorageSystem cannot read headers or the locale when the
     * resource is built this way.
     */
    public StorageSystemImpl() {
    }

    /**
     * JAX-RS injects the servlet request that removeStorageSystem later reads headers and the
     * locale from.
     */
    public StorageSystemImpl(@Context HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Returns one response per device the DeviceManager knows, built by mkStorageSystemResp in the
     * order of the manager's device collection.
     */
    @GET
    @ApiOperation(value = "Get list of storage-systems", response = StorageSystemResponse.class, responseContainer = "List", nickname = "get-AllStorageSystems", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    public List<StorageSystemResponse> getStorageSystems() throws Exception {
        List<StorageSystemResponse> data = getData();
        return data;
    }

    /**
     * Resolves the path value, which may be an id or a WWN, to a device (the lookup throws when
     * nothing matches) and streams its response bean.
     */
    @GET
    @ApiOperation(value = "Get a specific storage-system", response = StorageSystemResponse.class, nickname = "get-StorageSystem", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @Path("/{system-id}")
    public Response getStorageSystem(@ApiParam(name = "system-id", value = "The id of the storage-system"
            , required = true)
                                     @PathParam("system-id") String arrayIdOrWWN
    ) throws Exception {
        StorageDevice device = getDeviceOrThrowException(arrayIdOrWWN, true);
        StorageSystemResponse data = getData(device);
        return mkResponseAsStream(data).build();
    }

    /**
     * Registers a storage system. The steps must run in this order: validate the request,
     * optionally probe the controllers, register, optionally import certificates, then optionally
     * check the password. A password failure undoes the registration and any certificate imports
     * before the error is raised. Returns 201 for a new system and 200 when the device manager
     * reports it already existed.
     */
    @POST
    @ApiOperation(value = "Add a storage-system", response = AddStorageSystemReturn.class, position = 1, nickname =
            "new-StorageSystem", notes = "This endpoint allows you to add additional storage-systems under " +
            "management using their IP address[es].", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})})
    @ApiResponses({@ApiResponse(code = 201, message = "storage-system added successfully", response =
            AddStorageSystemReturn.class),
            @ApiResponse(code = 200, message = "storage-system already exists", response = AddStorageSystemReturn
                    .class),
            @ApiResponse(code = 422, message = "Could not connect to storage system")})
    @SuppressFBWarnings(value = "GUARDED_BY_VIOLATION", justification = "07/23/18:Intentional:jdoe")
    public Response addStorageSystem(@Context UriInfo uriInfo,
                                     StorageSystemCreateRequest req) throws Exception {
        //validate the request first
        validateParameter(req);

        //An explicit id must be a single valid URI; otherwise controller addresses are required
        if (req.id != null) {
            // An empty id, or one holding a comma (which would read as a list of ids), is rejected
            // before the URI parse.
            if (req.id.length() < 1 || req.id.contains(",")) {
                throw new InvalidParameterException("id");
            }
            try {
                // The URI is built only to check the syntax; the parsed object is thrown away.
                new URI(req.id);
            } catch (URISyntaxException ex) {
                throw new InvalidParameterException("id");
            }
        } else if (req.controllerAddresses == null
                || req.controllerAddresses.isEmpty() ||
                req.controllerAddresses.size() == 1
                        && req.controllerAddresses.get(0).equals("")) {
            // A list holding only one empty string counts the same as no addresses, so a request
            // with neither a usable id nor addresses is rejected.
            throw new InvalidParameterException("controllerAddresses");
        }

        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();
        // With validate set, every address must answer a symbol client. When a WWN is given, every
        // controller address must report it, otherwise wwnMismatch is raised. Any WWN discovered
        // here is not used further.
        if (req.validate) {
            Optional<String> providedWwn = Optional.ofNullable(req.wwn);
            if (providedWwn.isPresent()) {
                validateOrGetWwn(providedWwn.get(), req.controllerAddresses, mgr);
            } else {
                validateOrGetWwn(null, req.controllerAddresses, mgr);
            }
        }
        // A null return is turned into objectNotFound, so nothing below has to deal with a missing
        // result.
        AddStorageSystemReturn addStorageSystemReturn = mgr.addStorageSystem(req);
        if (addStorageSystemReturn == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        String id = addStorageSystemReturn.getId();
        // Looks the device up again by the id the manager assigned, because the request may have
        // named it only by its addresses.
        StorageDevice device = getDeviceOrThrowException(id, true);
        // A null enableTrace leaves the device's trace setting unchanged.
        if (req.enableTrace != null) {
            device.getMetaData().setTraceEnabled(req.enableTrace);
        }
        // Holds the aliases of imported certificates so they can be deleted again if password
        // validation fails below.
        HashSet<String> importedCertificateAliases = new HashSet<>();
        if (req.acceptCertificate) {
            importedCertificateAliases = findPathsAndAcceptCertificates(device);
        }
        if (req.validate) {
            // The password is checked only after registration, through the registered device's
            // connection pool; try-with-resources returns the client.
            try (FTClient c = device.getConPool().getFTClient()) {
                ReturnCode rc = (ReturnCode) c.call("validatePassword", null);
                // Only authFailPassword triggers the rollback; any other return code lets the add
                // go ahead.
                if (rc == ReturnCode.authFailPassword) {
                    // The device is removed before the certificates are deleted. A failed deletion
                    // is only logged, so the password error below still reaches the caller.
                    mgr.removeStorageDevice(id);
                    if (!importedCertificateAliases.isEmpty()) {
                        try {
                            CertificateChangeService certificateChangeService = CertificateConfigFactory.getService();
                            KeytoolWrapper keytoolWrapper = certificateChangeService.getKeytoolWrapper(true);
                            for (String alias : importedCertificateAliases) {
                                certificateChangeService.deleteCertificate(keytoolWrapper, alias, true);
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to delete imported certificates after password failed validation.", e);
                        }
                    }
                    throw SanModelException.mkSymbolException(rc);
                }
            }
        }
        // Same body for both outcomes; only the status differs, 200 when the system was already
        // registered and 201 when it was newly added.
        Response.ResponseBuilder builder = mkResponseAsStream(addStorageSystemReturn, uriInfo, id);
        if (addStorageSystemReturn.isAlreadyExists()) {
            builder.status(200);
        } else {
            builder = builder.status(201);
        }
        return builder.build();
    }

    /**
     * Imports the controllers' self-signed certificates under the alias WWN plus slot suffix and
     * returns the aliases it imported. The WWN probe runs first, so an unreachable controller
     * fails the call before any import. controllerMapping must hold a slot for every address whose
     * certificate gets imported, or errorGettingControllerSlot is raised.
     */
    private HashSet<String> acceptCertificates(DeviceManager mgr, Map<String, String> controllerMapping,
                                               List<String> controllerAddresses) throws Exception {
        HashSet<String> importedCertificateAliases = new HashSet<>();
        ControllerClientSecurityManager controllerClientSecurityManager =
                ControllerClientSecurityManager.getInstance();
        ControllerClientCertificateManager controllerClientCertificateManager =
                controllerClientSecurityManager.getCertificateManager();
        Map<String, DeviceCertificate> untrustedCertificates =
                controllerClientCertificateManager.getCertificates(CertificateChangeService.FilterType.untrusted);
        // With no expected WWN passed, this returns the WWN discovered from the controllers, or
        // null when none was found.
        String wwn = validateOrGetWwn(null, controllerAddresses, mgr);
        if(wwn == null){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorGettingWwn, null);
        }
        // Untrusted certificates are keyed by literal address, so each controller address is
        // resolved first. A hostname such as a DNS name therefore still matches the certificate
        // stored under its IP.
        for(String address : untrustedCertificates.keySet()){
            for(String controllerIP : controllerAddresses) {
                controllerIP = InetAddress.getByName(controllerIP).getHostAddress();
                if (address.equals(controllerIP)) {
                    CertificateStatus certificateStatus = controllerClientCertificateManager
                            .getCertificateStatus(controllerIP);
                    // Only self-signed certificates are imported; untrusted certificates with any
                    // other status are left as they are.
                    if(certificateStatus.equals(CertificateStatus.selfSigned)) {
                        CertificateChangeService certificateChangeService = CertificateConfigFactory.getService();
                        DeviceCertificate certificate = untrustedCertificates.get(controllerIP);
                        X509Certificate x509Certificate = certificate.getCertificate();
                        String controllerSlot = controllerMapping.get(controllerIP);
                        String controllerDesignator = "";
                        // A slot of "1" or "2" picks the suffix; any other value, or no entry in
                        // the map, stops the whole import with an error.
                        if(controllerSlot != null && controllerSlot.equals(CONTROLLER_A_POSITION)){
                            controllerDesignator += CONTROLLER_A_APPENDER;
                        }else if(controllerSlot != null && controllerSlot.equals(CONTROLLER_B_POSITION)){
                            controllerDesignator += CONTROLLER_B_APPENDER;
                        }else{
                            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorGettingControllerSlot,
                                    null);
                        }
                        String alias = wwn + controllerDesignator;
                        byte[] certificateBytes = x509Certificate.getEncoded();
                        // The certificate is imported from its DER encoding through an in-memory
                        // stream that try-with-resources closes.
                        try (InputStream in = new ByteArrayInputStream(certificateBytes)) {
                            BufferedInputStream bis = new BufferedInputStream(in);
                            certificateChangeService.handleCertImport(alias, bis, true, false);
                            // The alias is recorded only after handleCertImport returns, so the
                            // returned set lists only certificates that were actually imported.
                            importedCertificateAliases.add(alias);
                        }
                    }
                }
            }
        }
        return importedCertificateAliases;
    }

    /**
     * Opens a tested symbol client for each address and calls discoverControllers. With
     * providedWwn, some controller in every response must report that WWN; the method then returns
     * null. Without it, the first controller's WWN is kept, and each later address overwrites it,
     * so the last address wins. An empty address list returns null. SanModelExceptions pass
     * through unchanged; any other failure becomes connectionfailed.
     */
    private String validateOrGetWwn(String providedWwn, List<String> controllerAddresses, DeviceManager mgr)
            throws SanModelException {
        Optional<String> discoveredWwn = Optional.empty();
        for (String controllerIP : controllerAddresses) {
            try (Client testClient = getValidSymbolClient(InetAddress.getByName(controllerIP), mgr)) {
                DiscoveryResponse resp = (DiscoveryResponse) testClient.call("discoverControllers", null);
                // An empty discovery response counts as a failed connection, even though the
                // client itself connected.
                if (resp.getControllers().length == 0) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.connectionfailed, null);
                }
                if (providedWwn != null) {
                    String wwn = providedWwn; // make a local copy
                    boolean match = Arrays.stream(resp.getControllers())
                            .anyMatch(c -> wwn.equals(c.getSaId().getWorldWideName()));
                    if (!match) {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.wwnMismatch, null);
                    }
                } else {
                    discoveredWwn = Arrays.stream(resp.getControllers())
                            .map(c -> c.getSaId().getWorldWideName())
                            .findFirst();
                }
            } catch (Exception e) {
                // Keeps specific errors such as wwnMismatch from being rewrapped as
                // connectionfailed by the line below.
                Throwables.throwIfInstanceOf(e, SanModelException.class);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.connectionfailed, e);
            }
        }
        return discoveredWwn.orElse(null);
    }

    /**
     * Chooses a client by the manager's strategy. httpsOnly tries only the HTTP RPC client;
     * httpsPreferred tries HTTP and then the NIO RPC client; any other strategy tries only the NIO
     * client. A client that fails its test is closed, and errors while closing are only logged.
     * The caller owns the returned client and must close it, as validateOrGetWwn does with
     * try-with-resources.
     */
    private Client getValidSymbolClient(InetAddress address, DeviceManager deviceManager) throws SanModelException {
        LOG.trace("Testing symbol client for {}", address);
        SymbolClientStrategy symbolClientStrategy = deviceManager.getSymbolClientStrategy();
        Client client = null;
        if (symbolClientStrategy == SymbolClientStrategy.httpsOnly
                || symbolClientStrategy == SymbolClientStrategy.httpsPreferred) {
            LOG.trace("Testing http client for {}", address);
            Client httpClient = new HttpRpcClient(ControllerClientSecurityManager.getInstance().getInsecureHttpClient());
            if (!testClient(httpClient, address)) {
                try {
                    httpClient.close();
                } catch (Exception e) {
                    LOG.trace("Error occurred closing http symbol client on address {}", address, e);
                }
            } else {
                client = httpClient;
                LOG.trace("Successfully tested http symbol client on {}", address);
            }
        }

        // Skipped once the HTTP client has worked, and always skipped under httpsOnly.
        if (client == null && symbolClientStrategy != SymbolClientStrategy.httpsOnly) {
            LOG.trace("Testing rpc client for {}", address);
            try {
                Client rpcClient = new NIORPCClient(deviceManager.getSelectManager(), null);
                if (!testClient(rpcClient, address)) {
                    try {
                        rpcClient.close();
                    } catch (Exception e) {
                        LOG.trace("Error occurred closing rpc symbol client on address {}", address, e);
                    }
                } else {
                    client = rpcClient;
                    LOG.trace("Successfully tested rpc symbol client on {}", address);
                }
            } catch (IOException e) {
                LOG.debug("Error occurred testing rpc symbol client on address {}", address, e);
            }
        }

        if (client == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.connectionfailed, null);
        }

        return client;
    }

    /**
     * A client passes only if it connects and a discoverControllers call returns without throwing.
     * Every exception is logged and turned into false, and the client is left open for the caller
     * to close.
     */
    private boolean testClient(Client client, InetAddress address) {
        try {
            client.connect(address);
            if (!client.isConnected()) {
                return false;
            }
            //Just call something innocuous to test the connection
            client.call("discoverControllers", null);
            return true;
        } catch (Exception e) {
            LOG.debug("Error occurred testing client {} on address {}", client, address, e);
            return false;
        }
    }

    /**
     * Removes a comma-separated list of systems. The stateless entry is removed with data from
     * request headers; the other ids are looked up first and their removals are then issued
     * together. Returns 204 when everything succeeded, or 422 listing each identifier that failed.
     */
    @DELETE
    @ApiOperation(value = "Remove one or more storage-systems", nickname = "remove-StorageSystem",
            notes = "The path is a comma-separated list of IDs. The identifiers of any storage-systems were failed" +
                    " to remove are provided in the response error response.", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})})
    @ApiResponses({@ApiResponse(code = 204, message = "storage-system removed without error"),
            @ApiResponse(code = 422, message = "1 or more storage-system removed failed with an error", response =
                    CallResponse.class)})
    @Path("/{system-id}")
    public Response removeStorageSystem(@ApiParam(name = "system-id", value = "The id of the storage-system"
            , required = true)
                                        @PathParam("system-id") String arrayIdOrWWNList) throws SanModelException {
        // For example, "a, b,,a" becomes [a, b, a]. Blanks are dropped here and duplicates later
        // by distinct(), so each device is removed at most once.
        List<String> deviceIds = Splitter.on(',').trimResults().omitEmptyStrings().splitToList(arrayIdOrWWNList);
        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();

        List<StorageDevice> devicesToDelete = new ArrayList<>(deviceIds.size());
        List<String> notDeleted = new ArrayList<>();

        // The stateless system has no device id. Its removal request is built from client-supplied
        // headers, any of which may be absent (null).
        if (deviceIds.stream().anyMatch(arrayIdOrWWN -> arrayIdOrWWN.equalsIgnoreCase("stateless"))) {
            LOG.info("Removing a stateless system.");
            try {
                String clientId = request.getHeader("x-netapp-webapi-client-token");
                String arrayWwn = request.getHeader("x-netapp-wwn");
                String paths = request.getHeader("x-netapp.mgr-paths");
                String saPwd = request.getHeader("x-netapp-sa-password");
                String timeout = request.getHeader("x-netapp-system-create-timeout");

                StatelessRequest statelessRequest = new StatelessRequest(clientId, arrayWwn, paths, saPwd, timeout);

                mgr.removeStorageDevice(statelessRequest);
            } catch (Exception e) {
                // Any failure in the stateless removal is reported under the identifier
                // "stateless" instead of being propagated.
                notDeleted.add("stateless");
                LOG.error("Failure removing the stateless device!", e);
            }
        }

        // Lookup failures are collected rather than thrown, so one unknown id does not block
        // removal of the others. Only WebApplicationException is caught here; any other exception
        // from the lookup propagates out of the endpoint.
        deviceIds.stream()
                .filter(id -> !id.equalsIgnoreCase("stateless"))
                .distinct()
                .forEach(arrayIdOrWWN -> {
                    try {
                        LOG.debug("Looking up device {}.", arrayIdOrWWN);
                        StorageDevice device = getDeviceOrThrowException(arrayIdOrWWN, true);
                        devicesToDelete.add(device);
                    } catch (WebApplicationException e) {
                        notDeleted.add(arrayIdOrWWN);
                        LOG.error("Failure retrieving device with identifier: {}", arrayIdOrWWN, e);
                    }
                });

        // All removals are issued before any is waited on, so they run at the same time; the loop
        // below then blocks on each future in turn.
        Map<String, ListenableFuture<?>> futures = Maps.newHashMapWithExpectedSize(devicesToDelete.size());

        for (StorageDevice device : devicesToDelete) {
            LOG.debug("Issuing an asynchronous removal for device {}.", device.getId());
            futures.put(device.getId(), mgr.removeStorageDevice(device.getId()));
        }

        for (Map.Entry<String, ListenableFuture<?>> entry : futures.entrySet()) {
            String arrayId = entry.getKey();
            ListenableFuture<?> future = entry.getValue();
            try {
                future.get();
                LOG.info("Successfully removed device {}", arrayId);
            } catch (ExecutionException | InterruptedException e) {
                notDeleted.add(arrayId);
                LOG.error("Unable to remove device {}.", arrayId, e);
            }
        }

        Response resp;
        // The error body carries an English message plus one in the caller's locale, and the
        // failed identifiers are put in the invalid-fields list.
        if (notDeleted.isEmpty()) {
            resp = Response.noContent().build();
        } else {
            CallResponse callResponse = new CallResponse();
            callResponse.setCodeType(ApiErrorCodeType.devicemgrerror);
            String errorCode = ExceptionTypes.oneOrMoreDevicesCouldNotBeRemoved.name();
            String errorString = SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror, errorCode, Locale.US);
            callResponse.setErrorMessage(errorString);
            errorString = SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror, errorCode, request.getLocale());
            callResponse.setLocalizedMessage(errorString);
            callResponse.setRetcode(errorCode);
            callResponse.setInvalidFieldsIfKnown(notDeleted);
            resp = Response.status(422).entity(callResponse).build();
        }

        return resp;
    }

    /**
     * Checks the stored password through the device's array service. Any exception from the check
     * propagates; otherwise the endpoint returns 204.
     */
    @POST
    @ApiOperation(value = "Validate the stored password for a storage-system", nickname =
            "validate-StorageSystemPassword", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @Path("/{system-id}/validatePassword")
    @ApiResponses({@ApiResponse(code = 204, message = "The password was successfully validated"),
            @ApiResponse(code = 422, message = "The password validation failed because the password was invalid")})
    public Response updateObject(@ApiParam(name = "system-id", value = "The id of the storage-system"
            , required = true)
                                 @PathParam("system-id") String arrayIdOrWWN) throws Exception {
        StorageDevice device = getDeviceOrThrowException(arrayIdOrWWN, true);
        device.getArrayService().validatePassword();
        return Response.noContent().build();
    }

    /**
     * Updates a system's settings, optionally importing controller certificates first. The object
     * graph is refreshed only when the device reports it current. A failed refresh is only logged,
     * and the response is then built from whatever graph the device holds.
     */
    @POST
    @ApiOperation(value = "Update a storage-system", response = StorageSystemResponse.class, nickname =
            "update-StorageSystem", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})})
    @Path("/{system-id}")
    public Response updateObject(@ApiParam(name = "system-id", value = "The id of the storage-system"
            , required = true)
                                 @PathParam("system-id") String arrayIdOrWWN,
                                 @ApiParam(value = "Update request", name = "updateRequest", required = true)
                                         StorageSystemUpdateRequest req)
            throws Exception {
        //validate the request first
        validateParameter(req);
        StorageDevice device = getDeviceOrThrowException(arrayIdOrWWN, true);
        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();
        // Certificates are imported before the update, so the update can use the trusted HTTPS
        // connections; the returned aliases are not kept, because nothing is rolled back here.
        if (req.acceptCertificate) {
            findPathsAndAcceptCertificates(device);
        }
        mgr.updateStorageDevice(device, req);
        if (device.getStatus().isObjectGraphCurrent()) {
            try {
                device.requestAndWaitForUpdate();
            } catch (Exception e) {
                LOG.warn("Failed to fetch object graph.", e);
            }
        }
        StorageSystemResponse resp = this.getData(device);
        return mkResponseAsStream(resp).build();
    }


    /**
     * Builds one response per managed device, in the order the device manager's collection
     * iterates them.
     */
    public List<StorageSystemResponse> getData() throws Exception {
        Collection<StorageDevice> devices = DeviceManagerFactory.getInstance().getDeviceManager().getDevices();
        List<StorageSystemResponse> data = new ArrayList<>();
        for (StorageDevice d : devices) {
            StorageSystemResponse x = mkStorageSystemResp(d);
            data.add(x);
        }
        return data;
    }

    public StorageSystemResponse getData(StorageDevice device) throws Exception {
        return mkStorageSystemResp(device);
    }

    /**
     * Gathers each interface's enabled IPv4 and IPv6 addresses in normalized text form, IPv4 first
     * within an interface, in discovery order without duplicates. Null or placeholder addresses
     * are skipped, and any address IpAddressUtilities cannot parse is silently left out.
     */
    public static List<String> getControllerIpAddresses(Controller controller) {
        NetInterfaceTypeData[] interfaces = controller.getNetInterfaces();

        List<String> ipAddresses = new ArrayList<>();

        for (NetInterfaceTypeData interfaceData : interfaces) {
            if (interfaceData.getEthernet().isIpv4Enabled()) {
                String ipv4Address = interfaceData.getEthernet().getIpv4Address();
                if (ipv4Address != null && !ipv4Address.equals(EMPTY_IPV4_ADDRESS)) {
                    try {
                        ipv4Address = IpAddressUtilities.getInetAddress(ipv4Address).getHostAddress();
                        if (!ipAddresses.contains(ipv4Address)) {
                            ipAddresses.add(ipv4Address);
                        }
                    } catch (Exception ignored) { }
                }
            }
            if (interfaceData.getEthernet().isIpv6Enabled()) {
                String ipv6Address = interfaceData.getEthernet().getIpv6PortStaticRoutableAddress().getAddress();
                if (ipv6Address != null && !ipv6Address.equals(EMPTY_IPV6_ADDRESS)) {
                    try {
                        ipv6Address = IpAddressUtilities.getInetAddress(ipv6Address).getHostAddress();
                        if (!ipAddresses.contains(ipv6Address)) {
                            ipAddresses.add(ipv6Address);
                        }
                    } catch (Exception ignored) { }
                }
            }
        }

        return ipAddresses;
    }

    /**
     * Builds a response from device metadata alone, then overwrites the name and WWN and adds
     * controller, capacity and feature fields once an object graph exists. On an embedded host the
     * management paths come from the discovered or graph paths; otherwise they are the stored
     * URLs. ip1 and ip2 come from the lowest-port path on slots a and b, falling back to the
     * sorted URLs.
     */
    public static StorageSystemResponse mkStorageSystemResp(StorageDevice d) {
        StorageSystemResponse x = new StorageSystemResponse();
        String name = d.getMetaData().getArrayName();
        String wwn = d.getMetaData().getArrayWwn();
        x.setId(d.getId());
        // Null metadata values become empty strings; both are overwritten by the graph's values
        // when a graph exists.
        x.setName(name != null ? name : "");
        x.setLastContacted(new Date(d.getLastContacted()));
        x.setWwn(wwn != null ? wwn : "");
        x.setStatus(d.getStatus());
        x.setCertificateStatus(d.getCertificateStatus());

        // The URLs are copied before sorting, so the metadata list is left unchanged; the sorted
        // order decides the ip1 and ip2 fallbacks below.
        List<String> urls = new ArrayList<>(d.getMetaData().getUrls());
        Collections.sort(urls);

        List<ManagedPath> paths = d.getDiscoveredOutOfBandManagementPaths();
        if (CommonFunctions.isEmbedded()) {
            // When no discovered paths exist yet, the paths are taken from the current graph
            // instead; the TreeSet below both sorts and removes duplicates.
            if (paths.size() == 0) {
                paths = d.getOutOfBandManagementPaths(d.getGraph(), true);
            }
            Set<String> mgmtPathSet = new TreeSet<>();
            for (ManagedPath path : paths) {
                mgmtPathSet.add(path.getIp().getHostAddress());
            }
            x.setManagementPaths(mgmtPathSet);
            SAMDeviceManager manager = (SAMDeviceManager) DeviceManagerFactory.getInstance().getDeviceManager();
            SymbolRedirect symbolProxy = (SymbolRedirect) manager.getSymbolProxy();
        } else {
            x.setManagementPaths(ImmutableSet.copyOf(urls));
        }

        // For each slot, the path with the lowest port sets the address. For example, slot a paths
        // on ports 2 and 1 give ip1 the address on port 1, and slot b sets ip2 the same way.
        if (paths != null) {
            int lowestA = Integer.MAX_VALUE;
            int lowestB = Integer.MAX_VALUE;
            for (ManagedPath path : paths) {
                if (path.getSlot().equals(ManagedPath.ControllerAlias.a) && path.getPort() < lowestA) {
                    lowestA = path.getPort();
                    x.setIp1(path.getIp().getHostAddress());
                } else if (path.getSlot().equals(ManagedPath.ControllerAlias.b) && path.getPort() < lowestB) {
                    lowestB = path.getPort();
                    x.setIp2(path.getIp().getHostAddress());
                }
            }

            // A controller with no path gets a sorted URL instead: the first URL for ip1 and the
            // second for ip2, when that many exist.
            if ((x.getIp1() == null || x.getIp1().equals("")) && urls.size() > 0) {
                x.setIp1(urls.get(0));
            }
            if ((x.getIp2() == null || x.getIp2().equals("")) && urls.size() > 1) {
                x.setIp2(urls.get(1));
            }
        }

        x.setTraceEnabled(d.getMetaData().isTraceEnabled());
        x.setPasswordStatus(d.getAdminPasswordStatus());
        String password = d.getPassword();
        // An empty password counts as not set.
        x.setPasswordSet(password != null && password.length() > 0);
        Map<String, List<String>> tags = d.getMetaData().getMetaTags();
        List<KeyValue> metatags = new ArrayList<>();
        if (tags != null) {
            // Tags whose value list is null or empty are left out of the response.
            for (Map.Entry<String, List<String>> entry : tags.entrySet()) {
                KeyValue kv = new KeyValue();
                kv.key = entry.getKey();

                if (entry.getValue() == null) {
                    continue;
                }
                List<String> value = entry.getValue();
                if (value.size() < 1) {
                    continue;
                }

                kv.valueList = value;

                metatags.add(kv);
            }
        }
        x.setMetaTags(metatags);

        ObjectBundle graph = d.getGraph();

        // Do we have an object graph available yet?
        if (graph != null) {

            x.setSecurityKeyEnabled(graph.getSa().isSecurityLockKey());
            x.setExternalKeyEnabled(graph.getSa().isSecurityExternalKmsEnable());

            //this is the saAttributes
            SAData saData = graph.getSa().getSaData();

            x.setName(saData.getStorageArrayLabel());

            x.setAccessVolume((AccessVolumeEx) (Object) graph.getSa().getAccessVolume());

            x.setWwn(saData.getSaId().getWorldWideName());
            x.setMediaScanPeriod(graph.getSa().getMediaScanPeriod());

            x.populateSaData(saData);

            x.setAsupEnabled(graph.getSa().isAsupEnabled());
            x.setTrayCount(graph.getTray().length);

            String model = null;

            Controller[] controllers = graph.getController();

            // The model is the first non-empty model name found. If no controller has one, model
            // keeps the value of the last non-null controller, which may be empty or null.
            for (Controller controller : controllers) {
                if (controller != null) {
                    model = controller.getModelName();
                    if (model != null && !model.isEmpty()) {
                        break;
                    }
                }
            }
            x.setModel(model);
            List<DiscoveredController> controllerList = new ArrayList<>();
            // Controllers with no usable address are left out. Certificate status is looked up
            // only on non-embedded hosts, so embedded responses leave it unset.
            for (Controller controller : controllers) {
                if (controller != null) {
                    DiscoveredController controllerToAdd = new DiscoveredController();
                    List<String> ipAddresses = getControllerIpAddresses(controller);
                    controllerToAdd.setControllerId(controller.getId());
                    if (!ipAddresses.isEmpty()) {
                        //check certificates
                        if (!DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded()) {
                            ControllerClientSecurityManager controllerClientSecurityManager =
                                    ControllerClientSecurityManager.getInstance();
                            ControllerClientCertificateManager controllerClientCertificateManager =
                                    controllerClientSecurityManager.getCertificateManager();
                            CertificateStatus certificateStatus = controllerClientCertificateManager
                                    .getCertificateStatus(ipAddresses);
                            controllerToAdd.setCertificateStatus(certificateStatus);
                        }
                        controllerToAdd.setIpAddresses(ipAddresses);
                        controllerList.add(controllerToAdd);
                    }
                }
            }
            // The controller list is set only when it is non-empty, so the field is otherwise left
            // at its default.
            if (!controllerList.isEmpty()) {
                x.setControllers(controllerList);
            }

            //Compute usable and free capacity
            int driveCount = 0;
            long unconfigured = 0;
            int spares = 0;
            int spareUsed = 0;
            int spareStandby = 0;
            long hotSpareSize = 0;
            Drive[] drives = graph.getDrive();
            Map<DriveType, Long> unconfiguredByDriveType = new HashMap<>();

            // Available, optimal drives count as unconfigured space, both in total and per drive
            // type. Other hot spares count as in use when they have a non-empty spared-for
            // reference, and otherwise as standby, adding their capacity to hotSpareSize. For
            // example, a 4 TB standby spare adds 1 to spareStandby and 4 TB to hotSpareSize. Any
            // other drive counts only toward driveCount and the drive types.
            for (Drive dr : drives) {
                DriveType interfaceType = dr.getInterfaceType().getDriveType();
                x.addDrivetype(interfaceType);
                driveCount++;
                if (dr.isAvailable() && dr.getStatus() == DriveStatus.optimal) {
                    unconfigured += dr.getUsableCapacity();
                    Long existingTotal = unconfiguredByDriveType.get(interfaceType);
                    long updatedTotal;
                    if (existingTotal == null) {
                        updatedTotal = 0;
                    } else {
                        updatedTotal = existingTotal;
                    }
                    updatedTotal += dr.getUsableCapacity();
                    unconfiguredByDriveType.put(interfaceType, updatedTotal);
                } else if (dr.isHotSpare()) {
                    spares++;
                    if (dr.getSparedForDriveRef() != null && !CommonFunctions.isEmptyRef(dr.getSparedForDriveRef())) {
                        spareUsed++;

                    } else {
                        spareStandby++;
                        hotSpareSize += dr.getUsableCapacity();
                    }
                }
            }
            x.setUnconfiguredSpaceByDriveType(unconfiguredByDriveType);

            // Free pool space is total RAID space minus used space over all volume groups; groups
            // with 10 units total and 4 used give 6 free.
            long allocatedPoolSpace = 0;
            long totalPoolSpace = 0;
            VolumeGroupEx[] volumeGroup = (VolumeGroupEx[]) graph.getVolumeGroup();
            for (VolumeGroupEx storagePool : volumeGroup) {
                totalPoolSpace += storagePool.getTotalRaidedSpace();
                allocatedPoolSpace += storagePool.getUsedSpace();
            }

            x.setDriveCount(driveCount);
            long freePoolSpace = totalPoolSpace - allocatedPoolSpace;
            x.setFreePoolSpace(freePoolSpace);
            x.setUsedPoolSpace(allocatedPoolSpace);
            x.setUnconfiguredSpace(unconfigured);
            x.setHotSpareSize(hotSpareSize);
            x.setHotSpareCount(spares);
            x.setHostSparesUsed(spareUsed);
            x.setHostSpareCountInStandby(spareStandby);
            x.setUnconfiguredSpaceByDriveType(unconfiguredByDriveType);
            x.setRemoteMirroringEnabled(graph.getSa().isRemoteMirroringActive());
            x.setDriveChannelPortDisabled(graph.getSa().isDriveChannelPortDisabled());

            boolean recoveryMode = false;
            boolean hasEmbeddedWebServer = false;

            // The attributes form a flat list of (id, value) pairs, so the loop steps by 2 and
            // reads the value at i + 1. A trailing id with no value hits the index exception,
            // which ends the scan.
            int[] arrayAttributes = graph.getSa().getSaData().getArrayAttributes();
            if (arrayAttributes != null) {
                for (int i = 0; i < arrayAttributes.length; i += 2) {
                    if (arrayAttributes[i] == SAAttributeID.databaseRecoveryMode.value) {
                        try {
                            if (arrayAttributes[i + 1] != 0) {
                                recoveryMode = true;
                            }
                        } catch (ArrayIndexOutOfBoundsException oobe) {
                            break;
                        }
                    }
                    if (arrayAttributes[i] == SAAttributeID.veosArray.value) {
                        try {
                            if (arrayAttributes[i + 1] != 0) {
                                hasEmbeddedWebServer = true;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            break;
                        }
                    }
                }
            }

            x.setRecoveryModeEnabled(recoveryMode);
            x.setAutoLoadBalancingEnabled(graph.getSa().isAutoLoadBalancingEnabled());
            x.setHostConnectivityReportingEnabled(graph.getSa().isHostConnectivityReportingEnabled());
            x.setFcRemoteMirroringState(graph.getSa().getFcRVMState());
            x.setDefinedPartitionCount(graph.getSa().getDefinedPartitionCount());
            x.setSimplexModeEnabled(CommonFunctions.isSimplexConfiguration(graph));
            // The symbol port is always listed; https is added only when the veosArray attribute
            // has a non-zero value.
            List<ManagementPortType> supportedPortTypes = new ArrayList<>();
            supportedPortTypes.add(ManagementPortType.symbol);
            if (hasEmbeddedWebServer) {
                supportedPortTypes.add(ManagementPortType.https);
            }
            x.setSupportedManagementPorts(supportedPortTypes);
        }
        return x;
    }

    /**
     * Joins the array service's product capabilities with capability, feature-state and feature
     * data from the object graph. A device with no service fails with serviceNotFound, and a
     * device with no graph fails through getGraphOrThrow. Null capability or feature-state arrays
     * become empty lists.
     */
    public CapabilitiesResponse getProductCapabilities(StorageDevice device) throws Exception {
        CapabilitiesResponse ret = new CapabilitiesResponse();

        //Need the service to get the product capabilities
        ArrayManagementService service = device.getArrayService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        ret.setProductCapabilities(service.getProductCapabilities());
        //Grab additional capabilities that might need data from the graph
        ObjectBundle graph = device.getGraphOrThrow();
        Capability[] capabilities = graph.getSa().getCapabilities();

        ret.setCapabilities(capabilities != null ? Arrays.asList(capabilities) : new ArrayList<>());

        FeatureState[] states = graph.getSa().getFeatureState();
        ret.setFeatureStates(states != null ? Arrays.asList(states) : new ArrayList<>());

        ret.setFeatureBundle(graph.getSa().getFeatureBundle());
        ret.setFeatureParameters(graph.getSa().getFeatureParameters());

        ret.setStorageSystemAttributes(getStorageSystemAttributes(graph));
        return ret;

    }

    /**
     * Carries only the LUN 0 restriction flag of the default partition.
     */
    public StorageSystemAttributes getStorageSystemAttributes(ObjectBundle graph) {

        StorageSystemAttributes attr = new StorageSystemAttributes();
        attr.setIsLun0RestrictedForDefaultPartition(graph.getSa().isIsLun0RestrictedForDefaultPartition());
        return attr;
    }

    @GET
    @ApiOperation(value = "Get StorageDevice capabilities.", response = CapabilitiesResponse.class, nickname =
            "get-StorageSystemCapabilities", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @Path("/{system-id}/capabilities")
    public Response productCapabilitiesHandler(@ApiParam(name = "system-id", value = "The id of the storage-system"
            , required = true)
                                               @PathParam("system-id") String arrayIdOrWWN) throws Exception {
        // Unlike the other endpoints, this passes false to the device lookup.
        StorageDevice device = getDeviceOrThrowException(arrayIdOrWWN, false);
        CapabilitiesResponse data = getProductCapabilities(device);
        return mkResponseAsStream(data).build();
    }

    /**
     * Imports certificates in two passes. The first pass covers the device's known management
     * addresses. The graph is then refreshed, and the second pass covers addresses found only in
     * its out-of-band paths. Slot mappings from both passes are merged so acceptCertificates can
     * find the slot for every address. Returns every alias imported, for rollback by the caller.
     */
    private HashSet<String> findPathsAndAcceptCertificates(StorageDevice device) throws Exception {

        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();

        //get ips from the device's management addresses
        List<String> ipsFromAdd = new ArrayList<>();
        List<InetAddress> inetAddresses = device.getAllManagementAddresses();
        for(InetAddress inetAddress : inetAddresses){
            ipsFromAdd.add(inetAddress.getHostAddress());
        }

        //Check the ControllerPositions
        Map<String, String> controllerMap = forceHttpsConnections(ipsFromAdd);

        HashSet<String> importedCertificateAliases = acceptCertificates(mgr, controllerMap, ipsFromAdd);

        //refresh object graph
        if (!device.requestAndWaitForUpdate()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unableToRefreshGraph, null);
        }

        //get all of the ips from the graph - add to list
        List<String> controllerIps = new ArrayList<>();
        List<ManagedPath> paths = device.getOutOfBandManagementPaths(device.getGraph(), true);
        for (ManagedPath path : paths) {
            String hostAddress = path.getIp().getHostAddress();
            // Only addresses the first pass did not cover are probed again, so no certificate is
            // imported twice.
            if (!ipsFromAdd.contains(hostAddress)) {
                controllerIps.add(hostAddress);
            }
        }

        if(!controllerIps.isEmpty()) {
            //force connections - add to control position map
            controllerMap.putAll(forceHttpsConnections(controllerIps));
            importedCertificateAliases.addAll(acceptCertificates(mgr, controllerMap, controllerIps));
        }

        return importedCertificateAliases;
    }

    /**
     * Sends one HTTPS GET per address with the insecure client and 10-second connect and socket
     * timeouts, waiting on each in turn. It maps the resolved literal address to the slot text
     * found in the response. A failed connection is only logged and the address is left out of the
     * map, but a response without a readable position raises errorGettingControllerSlot.
     */
    private Map<String, String> forceHttpsConnections(List<String> controllerAddresses) throws Exception {
        Map<String, String> controllerMap = new HashMap<>();
        for (String address : controllerAddresses) {
            HttpResponse response = null;
            try {
                // Resolving first keeps the map keys as literal addresses, the same form
                // acceptCertificates resolves to when it looks up slots.
                address = InetAddress.getByName(address).getHostAddress();
                URI uri = new URIBuilder().setHost(address).setScheme(SCHEME_HTTPS).setPort(HTTPS_PORT).
                        setPath(HTTP_PATH).build();
                HttpGet request = new HttpGet(uri);
                HttpAsyncClient httpClient = ControllerClientSecurityManager.getInstance().getInsecureHttpClient();
                RequestConfig requestConfig = RequestConfig.copy(RequestConfig.DEFAULT)
                        .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10))
                        .setSocketTimeout((int) TimeUnit.SECONDS.toMillis(10))
                        .build();
                request.setConfig(requestConfig);
                response = httpClient.execute(request, null).get();
            } catch (Exception e) {
                //It's valid to fail to connect to a controller-- if the credentials are wrong,
                //the controller is offline, etc.
                LOG.warn("An exception occurred when attempting to connect to the system through HTTPS.", e);
            }
            if (response != null) {
                try (InputStream stream = response.getEntity().getContent()) {
                    String contents = IOUtils.toString(stream, StandardCharsets.UTF_8);
                    // The slot is the text between the last opening tag and the first closing tag;
                    // "<controllerPosition>1</controllerPosition>" yields "1". The bounds check
                    // below leaves the position null unless the start comes before the end and
                    // both lie inside the content.
                    int tagStartingIndex = contents.lastIndexOf(CONTROLLER_OPEN_TAG) + CONTROLLER_OPEN_TAG.length();
                    int tagEndingIndex = contents.indexOf(CONTROLLER_CLOSE_TAG);
                    String controllerPosition = null;
                    if (contents.length() > tagStartingIndex && contents.length() > tagEndingIndex &&
                            tagStartingIndex < tagEndingIndex) {
                        controllerPosition = contents.substring(tagStartingIndex, tagEndingIndex);
                    }
                    if (controllerPosition != null) {
                        controllerMap.put(address, controllerPosition);
                    } else {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorGettingControllerSlot,
                                null);
                    }
                }
            }
        }
        return controllerMap;
    }
}
