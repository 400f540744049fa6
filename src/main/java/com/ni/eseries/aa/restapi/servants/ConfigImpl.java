package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.StorageSystemCreateRequest;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AddStorageSystemReturn;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.ConfigurationResult;
import com.ni.eseries.aa.restapi.beans.ConfigurationResultItem;
import com.ni.eseries.aa.restapi.beans.ConfigureItemType;
import com.ni.eseries.aa.restapi.beans.DiscoverResponse;
import com.ni.eseries.aa.restapi.beans.DiscoveredStorageSystem;
import com.ni.eseries.aa.restapi.beans.FileBasedConfigurationRequest;
import com.ni.eseries.aa.restapi.beans.FileConfigItem;
import com.ni.eseries.aa.restapi.beans.ManagementConfigurationRequest;
import com.ni.eseries.aa.restapi.beans.PasswordSetRequest;
import com.ni.eseries.aa.restapi.beans.ValidateConfigurationFileResponseItem;
import com.ni.eseries.aa.restapi.beans.ValidateConfiurationFileResponse;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IpV6ConfigMethod;
import devmgr.api.symbol.ObjectBundle;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the logic used by the automated configuration tool.  The parameters for
 * this call are specified in the FileBasedConfigurationRequest object.
 *
 * The data specified in this object will be used to configure multiple storage systems.  That
 * data is passed as a CSV file.
 *
 * This configuration tool is intended only to be used with data extracted by the discovery
 * function.  Systems that are not in the discovery results are reported as failures.
 *
 * The call contains the following information:
 *  - The name of the CSV file to process
 *  - Whether or not the CSV file contains a header
 *  - A list of configuration items and which column contains the data to be used to configure
 *    the item.  The following configuration items are supported:
 *      controllerAPort1IP4                 [IP V4 Address]
 *      controllerAPort2IP4                 [IP V4 Address]
 *      controllerBPort1IP4                 [IP V4 Address]
 *      controllerBPort2IP4                 [IP V4 Address]
 *      controllerAPort1IP6                 [IP V6 Address]
 *      controllerAPort2IP6                 [IP V6 Address]
 *      controllerBPort1IP6                 [IP V6 Address]
 *      controllerBPort2IP6                 [IP V6 Address]
 *      controllerAPort1Netmask4            [IP V4 Net Mask]
 *      controllerAPort2Netmask4            [IP V4 Net Mask]
 *      controllerBPort1Netmask4            [IP V4 Net Mask]
 *      controllerBPort2Netmask4            [IP V4 Net Mask]
 *      controllerAPort1Netmask6            [IP V6 Net Mask]
 *      controllerAPort2Netmask6            [IP V6 Net Mask]
 *      controllerBPort1Netmask6            [IP V6 Net Mask]
 *      controllerBPort2Netmask6            [IP V6 Net Mask]
 *      controllerAIPv4GW                   [IP V4 Address]
 *      controllerAIPv6GW                   [IP V6 Address]
 *      controllerBIPv4GW                   [IP V4 Address]
 *      controllerBIPv6GW                   [IP V6 Address]
 *      systemLabel                         [Blank or text]
 *      saPassword                          [Blank or text]
 *      systemKey                           [Serial number or WWN]
 *
 * If configuration is already running, a new request returns the current status until the
 * current processing is finished.
 */
@V2
@V3
@Api(value = "Configuration", description = "Used to configure basic setup information on storage arrays based on the uploaded CSV file")
@Path("configuration")
public class ConfigImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigImpl.class);

    /**
     * One lock guards all the static state below. The state is static so that every request
     * instance sees the same single run. Readers take the read lock; anything that starts,
     * finishes, cancels or appends to a run takes the write lock.
     */
    private static final ReadWriteLock progressLock = new ReentrantReadWriteLock();
    private static boolean configRunning = false;
    private static ConfigurationResult results;
    private static Thread runnerThread;
    
    
    /**
     * This class holds the configuration values read for a single system
     */
    private static class ArrayConfig {
        IpData controllerAPort1Ipv4 = new IpData();
        IpData controllerAPort2Ipv4 = new IpData();
        IpData controllerBPort1Ipv4 = new IpData();
        IpData controllerBPort2Ipv4 = new IpData();

        IpData controllerAPort1Ipv6 = new IpData();
        IpData controllerAPort2Ipv6 = new IpData();
        IpData controllerBPort1Ipv6 = new IpData();
        IpData controllerBPort2Ipv6 = new IpData();

        String controllerAIpv4Gateway = null;
        String controllerAIpv6Gateway = null;
        String controllerBIpv4Gateway = null;
        String controllerBIpv6Gateway = null;
        
        String systemLabel;
        String saPassword;
        String systemKey;
    }

    /**
     * This is a helper class for storing ip information (address and mask)
     */
    private static class IpData {
        String ip;
        String mask;
        IpData() {}
        IpData (String ip, String mask) {
            this.ip = ip;
            this.mask = mask;
        }
        /**
         * A port is configured for a protocol only when both the address and the mask were mapped.
         * An address given without its mask is ignored.
         */
        boolean isComplete() {
            return ip != null && mask != null;
        }

        boolean isEmpty() {
            return ip == null && mask == null;
        }
    }

    /**
     * This function will stop the current processing.
     *
     * If there is nothing running, this function will do nothing
     */
    @Deprecated
    @DELETE
    @ApiOperation(value = "Interrupts any current configuration process",
            notes = "Going forward, users should implement this behavior on the client side if needed.",
            nickname = "stop-Configuration", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
    public Response cancel() {
        try {
            // Cancelling only clears the flag and interrupts the worker. The worker checks the
            // interrupt between records, so a system already being configured still finishes.
            progressLock.writeLock().lock();
            if (configRunning) {
                configRunning = false;
                if (runnerThread != null) {
                    runnerThread.interrupt();
                    runnerThread = null;
                }
                if (results != null) {
                    results.operationDone = true;
                    results.endDate = new Date();
                }
            }
        } finally {
            progressLock.writeLock().unlock();
        }
        return Response.ok().build();
    }

    /**
     * Returns the current status of the configuration tool.
     */
    @Deprecated
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve results of the last configuration operation",
            notes = "If no operation has been performed, an empty body is returned. "
                    + " Going forward, users should implement this behavior on the client side if needed.",
            nickname = "get-ConfigurationResult", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
    @ApiResponses({
            @ApiResponse(code=204, message="There is no current operation from which to return results"),
            @ApiResponse(code=200, response = ConfigurationResult.class, message="Current result data for the last operation")
            
    })
    public Response getLastRunResults() {
        ResponseBuilder builder;
        try {
            progressLock.readLock().lock();
            if (results == null) {
                builder = Response.status(Response.Status.NO_CONTENT);
            } else {
                // The response is built from the shared results while the read lock is held, so
                // the list and counters are seen in a consistent state.
                builder = Response.ok(new ConfigurationResult(results));
            }
        } finally {
            progressLock.readLock().unlock();
        }
        return builder.build();
    }

    /**
     * Starts the configuration tool using the passed parameters.
     *
     * If configuration is already running, the current status will be returned.
     *
     * NOTE:  if a configuration run is complete (all items have been processed, an
     * error occurred or the user cancelled the running process, the only way to restart
     * it is to make a single call to startConfiguration.  In other words, you cannot
     * modify the parameters once the configuration run has been started.
     */
    @Deprecated
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Initiates a new bulk configuration operation",
            notes="Going forward, users should implement this behavior on the client side if needed.",
            response = ConfigurationResult.class, nickname = "start-Configuration", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
    @ApiResponses({@ApiResponse(code=201, message="A new bulk configuration task has been started", response=ConfigurationResult.class),
                   @ApiResponse(code=200, message="The operation is already running")})
    public Response startConfiguration(FileBasedConfigurationRequest data) throws SanModelException {
        Response ret;
        try {
            progressLock.writeLock().lock();
            if (configRunning) { // if it's running we can't start it again, let them have the current status.
                // This runs under the write lock. ReentrantReadWriteLock lets the thread that
                // holds the write lock also take the read lock inside getLastRunResults, so this
                // call does not deadlock.
                ret = getLastRunResults();
            } else {
                startConfigWork(data);
                ret = Response.status(Response.Status.CREATED).entity(results).build();
            }
        } finally {
            progressLock.writeLock().unlock();
        }
        return ret;
    }

    /**
     * Kick off the runnable thread
     */
    private void startConfigWork(FileBasedConfigurationRequest data) throws SanModelException {
        try {
            // The lock is reentrant, so taking it again while startConfiguration already holds it
            // is allowed. The running check is repeated so the method keeps its rule when called
            // on its own.
            progressLock.writeLock().lock();
            if (configRunning) {
                return;
            }
            // A run needs stored discovery results, because every CSV row is matched against them.
            // Missing or empty discovery results abort the start.
            DiscoverResponse discoverData = DiscoveryImpl.getDiscoverData(null, false);

            if (discoverData == null || discoverData.storageSystems == null || discoverData.storageSystems.size() == 0) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.discoveryResponseNotFound, null);
            }
            List<DiscoveredStorageSystem> storageSystems = discoverData.storageSystems;
            final Map<String, DiscoveredStorageSystem> mapOfDiscoverdSystems = new HashMap<>();
            // Each system is indexed by both serial number and WWN, so the systemKey column may
            // hold either value. If two systems share a key, the one listed later wins.
            for (DiscoveredStorageSystem x : storageSystems) {
                mapOfDiscoverdSystems.put(x.serialNumber, x);
                mapOfDiscoverdSystems.put(x.wwn, x);
            }

            // Only the final name component is kept, so the file is always looked up directly
            // inside the scratch directory.
            String fileName = FilenameUtils.getName(data.fileName);
            File dir = ScratchFileImpl.findScratchDir();
            File file = new File(dir, fileName);
            CSVParser parse = CSVParser.parse(file, Charset.forName("UTF-8"), CSVFormat.EXCEL);
            // The whole file is read and the parser closed before the worker starts. The worker
            // never touches the file.
            List<CSVRecord> records = parse.getRecords();
            parse.close();

            if (data.skipHeader && records.size() > 0) { // remove the header
                records = records.subList(1, records.size());
            }
            final List<CSVRecord> recordsToUse = records;
            // A new results object replaces the previous run only after the file has been read. A
            // failure before this point keeps the previous results visible.
            results = new ConfigurationResult();
            results.currentResults = new ArrayList<>();

            int size = records.size();
            results.totalSystems = size; // the header has already been removed above
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    doConfigWork(mapOfDiscoverdSystems, data, recordsToUse);
                }
            };
            // The flag is set after start(). The worker can only clear it once it gets the write
            // lock, and this thread holds that lock until the method returns, so the flag cannot
            // be cleared before it is set.
            runnerThread = new Thread(run, "Auto Config Thread");
            runnerThread.setDaemon(true);
            runnerThread.start();
            configRunning = true;
        } catch (Throwable t) {
            configRunning = false;
            LOG.error("Unable to start the configuration run.", t);
            Throwables.propagateIfPossible(t, SanModelException.class);
            throw new IllegalStateException(t);
        } finally {
            progressLock.writeLock().unlock();
        }
    }

    /**
     * Do the actual work of going through the items in the CSV file and configuring them
     */
    private void doConfigWork(Map<String, DiscoveredStorageSystem> mapOfDiscoverdSystems, FileBasedConfigurationRequest data, List<CSVRecord> records) {
        try {
            for(CSVRecord rec : records) {
                // Cancellation is checked once per record, before the system is configured.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                doArrayConfig(mapOfDiscoverdSystems, data, rec);
            }
        } finally {
            // The flag is cleared and the run marked done however the loop ends: normally, by
            // interruption or by an exception.
            try {
                progressLock.writeLock().lock();
                if (runnerThread == Thread.currentThread()) {
                    configRunning = false;
                    results.operationDone = true;
                }
            } finally {
                progressLock.writeLock().unlock();
            }
        }
    }

    /**
     * Does the actual work of configuring a single system.
     */
    private void doArrayConfig(Map<String, DiscoveredStorageSystem> mapOfDiscoverdSystems, FileBasedConfigurationRequest data, CSVRecord rec) {
        ConfigurationResultItem item = new ConfigurationResultItem();
        try {
            // If a mapped column is beyond the end of the row, rec.get throws. That row is then
            // reported as an unexpected error with no systemKey, and the remaining rows still run.
            ArrayConfig config = getArrayConfig(data, rec); // this also parses the information from the CSV file
            // The key is recorded before doConfig so that failed systems are still identified in
            // the results.
            item.systemKey = config.systemKey;
            doConfig(mapOfDiscoverdSystems, config);
            item.success = true;
        } catch (SanModelException e) {
            item.success = false;
            item.response = SanModelException.mkCallResponse(e, Locale.US);
        } catch (Throwable t) {
            item.success = false;
            SanModelException x = SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, t);
            item.response = SanModelException.mkCallResponse(x, Locale.US);
        }
        // Each item is appended and counted under the write lock, so readers never see numberDone
        // out of step with currentResults.
        progressLock.writeLock().lock();
        try {
            results.currentResults.add(item);
            results.numberDone++;
        } finally {
            progressLock.writeLock().unlock();
        }
    }

    /**
     * Final config operation - reads the data configured above and calls the object APIs to configure the system
     */
    private void doConfig(Map<String, DiscoveredStorageSystem> mapOfDiscoverdSystems, ArrayConfig config) throws Exception {
        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();
        // The key is looked up in the map built from discovery, keyed by serial number and by WWN.
        // A key not found there fails this row with deviceNotInDiscoveryResults.
        DiscoveredStorageSystem discoveredStorageSystem = mapOfDiscoverdSystems.get(config.systemKey);
        if (discoveredStorageSystem != null) {
            StorageSystemCreateRequest req =
                new StorageSystemCreateRequest(discoveredStorageSystem.ipAddresses, "", discoveredStorageSystem.wwn);
            AddStorageSystemReturn addStorageSystemReturn = mgr.addStorageSystem(req);
            StorageDevice device = mgr.getDevice(addStorageSystemReturn.getId());
            if (device == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            }
            ObjectBundle graph;
            // wait() needs the device monitor, hence the synchronized block. It waits at most
            // 15*1000 = 15000 ms, once. The graph is read again after a wake-up or a timeout,
            // whichever comes first.
            synchronized (device) {
                graph = device.getGraph();
                if (graph == null) {
                    device.wait(15*1000); // wait up to 15 seconds for this to become online
                }
                graph = device.getGraph();
            }
            if (graph != null) { // if it's null the device is still not available
                // null means the item was not mapped. A mapped column is always applied, whatever
                // its content.
                if (config.systemLabel != null) {
                    device.getArrayService().setStorageArrayName(config.systemLabel);
                }
                if (config.saPassword != null) {
                    try {
                        PasswordSetRequest sareq = new PasswordSetRequest("", true, config.saPassword);
                        device.getSecurityService().setRWPassword(sareq);
                    } catch (SanModelException e) { // 30 is the password not correct error - we cannot change it without providing the old one
                        if (e.getType() == ApiErrorCodeType.symbol && "30".equals(e.getCode())) {
                            device.setPassword(config.saPassword);
                        } else {
                            throw e;
                        }
                    }
                }
                // Ports are configured last, after the label and password.
                handleIpAddresses(device, config);
            } else {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);
            }
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceNotInDiscoveryResults, null);
        }
    }

    /**
     * Finds the controllers on the device and configures the management ports in the way specified in the CSV file
     */
    private void handleIpAddresses(StorageDevice device, ArrayConfig config) throws Exception {
        ObjectBundle graph = device.getGraphOrThrow();
        Controller[] controllers = graph.getController();
        if (controllers.length == 0) {
            return;
        }
        // The controller in slot 1 is controller A. With two or more controllers, only the first
        // two are considered, and the one not in slot 1 is B. A lone controller is treated as A
        // whatever its slot, and the B columns are then ignored.
        final int slotA = 1;
        Controller ca;
        Controller cb;
        if (controllers.length > 1) {
            ca = controllers[0].getPhysicalLocation().getSlot() == slotA ? controllers[0] : controllers[1];
            cb = controllers[0].getPhysicalLocation().getSlot() != slotA ? controllers[0] : controllers[1];
        } else {
            ca = controllers[0];
            cb = null;
        }

        // Port 1 is the controller's first net interface and port 2 its second, if it has one.
        // Controller A is expected to have at least one interface.
        String a1 = ca.getNetInterfaces()[0].getEthernet().getInterfaceRef();
        String a2 = ca.getNetInterfaces().length > 1 ? ca.getNetInterfaces()[1].getEthernet().getInterfaceRef() : null;
        String b1 = cb != null ? cb.getNetInterfaces()[0].getEthernet().getInterfaceRef() : null;
        String b2 = cb == null ? null : cb.getNetInterfaces().length > 1 ?  cb.getNetInterfaces()[1].getEthernet().getInterfaceRef() : null;

        // A port is sent a request only when at least one of its IPv4 or IPv6 pairs is complete.
        if (a1 != null && (config.controllerAPort1Ipv4.isComplete() || config.controllerAPort1Ipv6.isComplete())) {
            doSetIp(device, ca.getControllerRef(), a1, config.controllerAPort1Ipv4, config.controllerAPort1Ipv6, config.controllerAIpv4Gateway, config.controllerAIpv6Gateway);
        }
        if (a2 != null && (config.controllerAPort2Ipv4.isComplete() || config.controllerAPort2Ipv6.isComplete())) {
            doSetIp(device, ca.getControllerRef(), a2, config.controllerAPort2Ipv4, config.controllerAPort2Ipv6, config.controllerAIpv4Gateway, config.controllerAIpv6Gateway);
        }

        // b1 is non-null only when cb is non-null, so cb can be dereferenced here.
        if (b1 != null && (config.controllerBPort1Ipv4.isComplete() || config.controllerBPort1Ipv6.isComplete())) {
            doSetIp(device, cb.getControllerRef(), b1, config.controllerBPort1Ipv4, config.controllerBPort1Ipv6, config.controllerBIpv4Gateway, config.controllerBIpv6Gateway);
        }
        if (b2 != null && (config.controllerBPort2Ipv4.isComplete() || config.controllerBPort2Ipv6.isComplete())) {
            doSetIp(device, cb.getControllerRef(), b2, config.controllerBPort2Ipv4, config.controllerBPort2Ipv6, config.controllerBIpv4Gateway, config.controllerBIpv6Gateway);
        }
    }

    /**
     * Sets the IP data based on the passed values
     */
    private void doSetIp(StorageDevice device, String controllRef, String ifRef, IpData ip4Data, IpData ip6Data, String ip4gw, String ip6gw) throws Exception {
        ManagementConfigurationRequest req = new ManagementConfigurationRequest();
        req.controllerRef = controllRef;
        req.interfaceRef = ifRef;

        if (ip4Data.isComplete()) {
            req.ipv4Address = ip4Data.ip;
            req.ipv4Enabled = true;
            req.ipv4AddressConfigMethod = IpV4ConfigMethod.configStatic;
            req.ipv4SubnetMask = ip4Data.mask;
            // The gateway may be null when its item is not mapped.
            req.ipv4GatewayAddress = ip4gw;
        }
        if (ip6Data.isComplete()) {
            req.ipv6Enabled = true;
            req.ipv6AddressConfigMethod = IpV6ConfigMethod.configStatic;
            req.ipv6LocalAddress = ip6Data.ip;
            req.ipv6GatewayAddress = ip6gw;
            // The IPv6 gateway value is also sent as the static routable address.
            req.ipv6StaticRoutableAddress = ip6gw;
        }
        StorageSystemConfigurationImpl impl = new StorageSystemConfigurationImpl(device.getId());
        impl.configureEthernetInterfaces(req);
    }

    /**
     * Extracts the data from the CSV file as specified in the parameters and returns an
     * ArrayConfig object with the configuration information
     */
    private ArrayConfig getArrayConfig(FileBasedConfigurationRequest data, CSVRecord rec) {
        ArrayConfig config = new ArrayConfig();
        // Items are applied in request order. If two items have the same type, the later one wins.
        // Types that are not mapped leave their fields null.
        for (FileConfigItem item : data.configItems) {
            ConfigureItemType type = item.getType();
            switch(type) {
            case controllerAPort1IP4:
                config.controllerAPort1Ipv4.ip = rec.get(item.getColumn());
                break;
            case controllerAPort2IP4:
                config.controllerAPort2Ipv4.ip = rec.get(item.getColumn());
                break;
            case controllerBPort1IP4:
                config.controllerBPort1Ipv4.ip = rec.get(item.getColumn());
                break;
            case controllerBPort2IP4:
                config.controllerBPort2Ipv4.ip = rec.get(item.getColumn());
                break;
            case controllerAPort1IP6:
                config.controllerAPort1Ipv6.ip = rec.get(item.getColumn());
                break;
            case controllerAPort2IP6:
                config.controllerAPort2Ipv6.ip = rec.get(item.getColumn());
                break;
            case controllerBPort1IP6:
                config.controllerBPort1Ipv6.ip = rec.get(item.getColumn());
                break;
            case controllerBPort2IP6:
                config.controllerBPort2Ipv6.ip = rec.get(item.getColumn());
                break;
            case controllerAPort1Netmask4:
                config.controllerAPort1Ipv4.mask = rec.get(item.getColumn());
                break;
            case controllerAPort2Netmask4:
                config.controllerAPort2Ipv4.mask = rec.get(item.getColumn());
                break;
            case controllerBPort1Netmask4:
                config.controllerBPort1Ipv4.mask = rec.get(item.getColumn());
                break;
            case controllerBPort2Netmask4:
                config.controllerBPort2Ipv4.mask = rec.get(item.getColumn());
                break;
            case controllerAPort1Netmask6:
                config.controllerAPort1Ipv6.mask = rec.get(item.getColumn());
                break;
            case controllerAPort2Netmask6:
                config.controllerAPort2Ipv6.mask = rec.get(item.getColumn());
                break;
            case controllerBPort1Netmask6:
                config.controllerBPort1Ipv6.mask = rec.get(item.getColumn());
                break;
            case controllerBPort2Netmask6:
                config.controllerBPort2Ipv6.mask = rec.get(item.getColumn());
                break;
            case controllerAIPv4GW:
                config.controllerAIpv4Gateway = rec.get(item.getColumn());
                break;
            case controllerAIPv6GW:
                config.controllerAIpv6Gateway = rec.get(item.getColumn());
                break;
            case controllerBIPv4GW:
                config.controllerBIpv4Gateway = rec.get(item.getColumn());
                break;
            case controllerBIPv6GW:
                config.controllerBIpv6Gateway = rec.get(item.getColumn());
                break;
            case systemLabel:
                config.systemLabel = rec.get(item.getColumn());
                break;
            case saPassword:
                config.saPassword = rec.get(item.getColumn());
                break;
            case systemKey:
                config.systemKey = rec.get(item.getColumn());
                break;
            }
        }
        return config;
    }

    /**
     * Returns a collection of supported configuration items as a JSON text value
     */
    @Deprecated
    @Path("/validate")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Returns a list of known configuration items that can be used by this server",
        response = ConfigureItemType.class, responseContainer="Array",
        notes="Going forward, users should implement this behavior on the client side if needed.",
        nickname = "get-ConfigurationTypes", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
    public Response getConfigTypes () throws SanModelException, IOException {
        ConfigureItemType[] values = ConfigureItemType.values();
        return Response.ok().entity(values).build();
    }

    /**
     * Checks that a given input file maps to the specified configuration data
     */
    @Deprecated
    @Path("/validate")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Used to validate an input CSV file previously uploaded",
        notes="Going forward, users should implement this behavior on the client side if needed.",
        response = ValidateConfiurationFileResponse.class, nickname = "validate-CSVFile",
        extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
    public Response validateCsvFile(FileBasedConfigurationRequest req) throws SanModelException, IOException {
        ValidateConfiurationFileResponse resp = new ValidateConfiurationFileResponse();
        File scratchDir = ScratchFileImpl.findScratchDir();
        String fileName = FilenameUtils.getName(req.fileName);
        LOG.debug("Sanitizing {} to {}.", req.fileName, fileName);
        File file = new File(scratchDir, fileName);
        resp.fileFound = file.exists();
        if (file.exists()) {
            resp.items = matchItems(file, req);
        }
        return Response.ok().entity(resp).build();
    }

    /**
     * Does the actual work of matching the items in the CSV file to the specified configuration data
     */
    private List<ValidateConfigurationFileResponseItem> matchItems(File file, FileBasedConfigurationRequest req)
            throws IOException {

        List<ValidateConfigurationFileResponseItem> ret = new ArrayList<>();
        FileConfigItem [] configItems = req.configItems;
        Map<Integer, ConfigureItemType> mapOfConfigItems = new HashMap<>();
        for(FileConfigItem item : configItems) {
            // Keyed by column. If two items name the same column, only the later type is reported
            // for it.
            mapOfConfigItems.put(item.getColumn(), item.getType());
        }

        CSVParser parse = CSVParser.parse(file, Charsets.UTF_8, CSVFormat.EXCEL);
        Iterator<CSVRecord> iterator = parse.iterator();
        Map<String, Integer> headerMap = new HashMap<>();
        // When skipHeader is set, the first record fills headerMap and produces no items.
        boolean header = req.skipHeader;
        while(iterator.hasNext()) {
            CSVRecord next = iterator.next();
            if (header) {
                header = false;
                for (int i = 0; i < next.size(); i++) {
                    headerMap.put(next.get(i), i);
                }
            } else {
                for (Entry<Integer, ConfigureItemType> item : mapOfConfigItems.entrySet()) {
                    ValidateConfigurationFileResponseItem x = new ValidateConfigurationFileResponseItem();
                    // This is the parser's 1-based record number, which counts the header row.
                    // With a header, the first data row is reported as 2.
                    x.row = (int) next.getRecordNumber();
                    // A column beyond the end of this row is reported as a null value instead of
                    // failing, unlike getArrayConfig.
                    x.value =  item.getKey() < next.size() ? next.get(item.getKey()) : null;
                    x.type = item.getValue();
                    ret.add(x);
                }
            }
        }
        parse.close();
        return ret;
    }
}
