/*
 * Serves a storage system's hardware inventory and its drive-tray connection data over REST. The
 * constructor resolves the device from the path's id or WWN, and both GET methods then read only
 * that stored device. getHardwareInventory copies component arrays from the device's object graph
 * into a HardwareInventoryResponse. It then calls populateInterfaces to sort the host-side
 * interfaces into per-protocol port lists, and streams the bean back. The connections endpoint
 * passes the work straight to the device's hardware management service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HardwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.EsmPortConnectionResponse;
import com.ni.eseries.aa.restapi.beans.HardwareInventoryResponse;

import devmgr.api.model.BatteryEx;
import devmgr.api.model.DriveEx;
import devmgr.api.model.EthernetInterfacePort;
import devmgr.api.model.FibreInterfacePort;
import devmgr.api.model.IBInterfacePort;
import devmgr.api.model.IScsiInterfacePort;
import devmgr.api.model.SasInterfacePort;
import devmgr.api.model.TrayEx;
import devmgr.api.symbol.CacheBackupDevice;
import devmgr.api.symbol.CacheMemoryDimm;
import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.SasExpander;
import devmgr.api.symbol.Sfp;
import devmgr.api.symbol.SupportCRU;
import devmgr.api.symbol.ThermalSensor;
import devmgr.api.symbolutils.InterfaceUtilities;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/hardware-inventory/")
public class HardwareInventoryImpl extends ArrayDataHandlers {

    /**
     * Set once in the constructor; neither GET method looks the device up again.
     */
    private StorageDevice device;
    private static final Logger LOG = LoggerFactory.getLogger(HardwareInventoryImpl.class);


    /**
     * JAX-RS supplies the request and the path parameter through the constructor, so the device
     * lookup runs when the resource is built, before either GET method.
     */
    public HardwareInventoryImpl(@Context HttpServletRequest request,
                                 @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn, false);
    }

    @GET
    @ApiOperation(value = "Get hardware information", response = HardwareInventoryResponse.class,
            nickname = "get-HardwareInformation",
            notes = "",
            extensions = @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            }))
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getHardwareInventory() throws Exception {
        // Every list below is read from this one graph object rather than from separate fetches.
        ObjectBundle graph = device.getGraph();
        HardwareInventoryResponse ret = new HardwareInventoryResponse();
        // Batteries, controllers, drives, fans, power supplies and trays are wrapped with no null
        // check, so the graph must supply non-null arrays for them. The casts also need the
        // runtime arrays to be BatteryEx[], DriveEx[] and TrayEx[], or a ClassCastException is
        // thrown.
        ret.batteries = Arrays.asList((BatteryEx[]) graph.getComponentBundle().getBattery());
        ret.controllers = Arrays.asList(graph.getController());
        ret.drives = Arrays.asList((DriveEx[]) graph.getDrive());
        ret.fans = Arrays.asList(graph.getComponentBundle().getFan());
        // A missing host-board or drawer array becomes an empty ArrayList, so the JSON field is an
        // empty list instead of null.
        if (graph.getComponentBundle().getHostBoard() != null) {
            ret.hostBoards = Arrays.asList(graph.getComponentBundle().getHostBoard());
        } else {
            ret.hostBoards = new ArrayList<>();
        }
        ret.powerSupplies = Arrays.asList(graph.getComponentBundle().getPowerSupply());
        ret.trays = Arrays.asList((TrayEx[]) graph.getTray());
        if (graph.getComponentBundle().getDrawer() != null) {
            ret.drawers = Arrays.asList(graph.getComponentBundle().getDrawer());
        } else {
            ret.drawers = new ArrayList<>();
        }
        // Each optional array is read into a local so its getter runs once. A null array maps to
        // the immutable Collections.emptyList().
        CacheMemoryDimm[] cacheMemoryDimms = graph.getComponentBundle().getCacheMemoryDimm();
        if (cacheMemoryDimms != null) {
            ret.cacheMemoryDimms = Arrays.asList(cacheMemoryDimms);
        } else {
            ret.cacheMemoryDimms = Collections.emptyList();
        }
        CacheBackupDevice[] cacheBackupDevices = graph.getComponentBundle().getCacheBackupDevice();
        if (cacheBackupDevices != null) {
            ret.cacheBackupDevices = Arrays.asList(cacheBackupDevices);
        } else {
            ret.cacheBackupDevices = Collections.emptyList();
        }
        SupportCRU[] supportCRUs = graph.getComponentBundle().getSupportCRU();
        if (supportCRUs != null) {
            ret.supportCRUs = Arrays.asList(supportCRUs);
        } else {
            ret.supportCRUs = Collections.emptyList();
        }
        Esm[] esms = graph.getComponentBundle().getEsm();
        if (esms != null) {
            ret.esms = Arrays.asList(esms);
        } else {
            ret.esms = Collections.emptyList();
        }
        Sfp[] sfps = graph.getComponentBundle().getSfp();
        if (sfps != null) {
            ret.sfps = Arrays.asList(sfps);
        } else {
            ret.sfps = Collections.emptyList();
        }
        ThermalSensor[] thermalSensors = graph.getComponentBundle().getThermalSensor();
        if (thermalSensors != null) {
            ret.thermalSensors = Arrays.asList(thermalSensors);
        } else {
            ret.thermalSensors = Collections.emptyList();
        }
        // Unlike the fields above, there is no else branch. When the array is null, sasExpanders
        // and channelPorts keep whatever value HardwareInventoryResponse gives them.
        SasExpander[] sasExpanders = graph.getComponentBundle().getSasExpander();
        if (sasExpanders != null) {
            ret.sasExpanders = Arrays.asList(sasExpanders);
        }
        // Channel port locations come from the storage-array object, not from the component
        // bundle.
        ChannelPort[] channelPorts = graph.getSa().getChannelPortLocations();
        if (channelPorts != null) {
            ret.channelPorts = Arrays.asList(channelPorts);
        }
        // getSa() and getSaData() are used without a null check.
        ret.nvsramVersion = graph.getSa().getSaData().getNvsramVersion();
        // Runs after the scalar fields are set. It calls add on the response's port lists, so
        // those lists must already exist in the bean.
        populateInterfaces(graph, ret);
        return mkResponseAsStream(ret).build();
    }

    /**
     * Takes the host-side interface data from InterfaceUtilities and appends each entry to the
     * port list for its type, casting to the Ex-style model class. For example, two fc entries and
     * one iscsi entry give fibrePorts two more items and iscsiPorts one more.
     */
    private void populateInterfaces(ObjectBundle graph, HardwareInventoryResponse response) {
        for (IOInterfaceTypeData hostInterface : InterfaceUtilities.getIoInterfaceTypeData(graph, ChannelType.hostside)) {
            IOInterfaceType ioInterfaceType = hostInterface.getInterfaceType();
            switch (ioInterfaceType) {
                case fc:
                    FibreInterfacePort fibreInterfacePort = (FibreInterfacePort) hostInterface.getFibre();
                    response.fibrePorts.add(fibreInterfacePort);
                break;
                case iscsi:
                    IScsiInterfacePort iscsiInterfacePort = (IScsiInterfacePort) hostInterface.getIscsi();
                    response.iscsiPorts.add(iscsiInterfacePort);
                break;
                case sas:
                    SasInterfacePort sasInterfacePort = (SasInterfacePort) hostInterface.getSas();
                    response.sasPorts.add(sasInterfacePort);
                break;
                case ib:
                    IBInterfacePort ibInterfacePort = (IBInterfacePort) hostInterface.getIb();
                    response.ibPorts.add(ibInterfacePort);
                break;
                case ethernet:
                    EthernetInterfacePort ethernetInterfacePort = (EthernetInterfacePort) hostInterface.getEthernet();
                    response.ethernetPorts.add(ethernetInterfacePort);
                break;
                case nvmeCouplingDriver:
                    // Nothing to do here
                break;
                // Any other interface type is logged at warn and left out, so the request still
                // succeeds without that port.
                default:
                    LOG.warn("Unhandled IO interface type: {}", ioInterfaceType);
                    break;
            }
        }
    }

    @GET
    @ApiOperation(
            value = "Get connectivity information for drive trays", response = EsmPortConnectionResponse.class,
            nickname = "get-DriveConnectionInfo",
            notes = "",
            extensions = @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            }))
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("connections")
    public Response getConnectionsInfo() throws Exception {
        // The service's result is streamed unchanged; no filtering happens here.
        HardwareManagementService service = device.getHardwareManagementService();
        return mkResponseAsStream(service.getConnectionsInfo()).build();
    }
}
