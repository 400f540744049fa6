/*
 * Serves REST calls under a storage system's configuration path: renaming the array, listing its
 * controllers' ethernet management interfaces, and reconfiguring one interface. Each resource
 * instance resolves its device from the path id when it is constructed. Every handler reads from
 * that device's object graph and writes through the array management service obtained from the
 * same device. The configure call normalizes and validates the request, then issues one service
 * call for each group of supplied settings. It then refreshes the device, updates its URL metadata
 * and restarts it when an address or config method changed, and finally reads the interface back.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.net.InetAddresses;
import com.ni.eseries.aa.devicemgt.ArrayManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ManagementConfigurationRequest;
import com.ni.eseries.aa.restapi.beans.StorageSystemConfigResponse;
import com.ni.eseries.aa.restapi.beans.StorageSystemConfigUpdateRequest;

import devmgr.api.model.ManagementInterface;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.DnsAcquisitionDescriptor;
import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IpV6ConfigMethod;
import devmgr.api.symbol.NetInterfaceTypeData;
import devmgr.api.symbol.NtpAcquisitionDescriptor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

/**
 * API support for /storage-systems/{system-id}/configuration RESTful calls
 */
@V2
@V3
@Api(value = "Storage-Systems")
@Path("storage-systems/{system-id}/configuration/")
public class StorageSystemConfigurationImpl extends ArrayDataHandlers {
    /**
     * Resolved once in each constructor from the path id; every handler reaches the graph, the
     * metadata and the management service through it.
     */
    private StorageDevice device;

    /**
     * Used when no servlet request is injected, so the inherited request field is not set here;
     * getDeviceOrThrowException decides what happens when the id matches no device.
     */
    public StorageSystemConfigurationImpl(@ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Same device lookup as the other constructor, but also stores the injected servlet request in
     * the inherited field.
     */
    public StorageSystemConfigurationImpl(@Context HttpServletRequest request, @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Turns a missing service into a serviceNotFound model exception, so callers can use the
     * result without a null check.
     */
    public ArrayManagementService getArrayService() throws SanModelException {
        ArrayManagementService service = device.getArrayService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        return service;
    }

    /**
     * Sets the name of a storage array
     *
     * @param data Request containing new name
     * @return StorageSystemConfigResponse containing the updated data.
     */
    @POST
    @ApiOperation(value = "Set the name of the StorageDevice", response = StorageSystemConfigResponse.class, nickname = "update-StorageDeviceName", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response updateObject(StorageSystemConfigUpdateRequest data) throws Exception {
        validateParameter(data);
        ArrayManagementService service = getArrayService();
        // A null name leaves the label unchanged, and the call still succeeds and reports the
        // current label.
        if (data.name != null) {
            service.setStorageArrayName(data.name);
        }
        StorageSystemConfigResponse resp = new StorageSystemConfigResponse();
        // The label is read back from the device graph rather than echoed from the request, so the
        // reply shows whatever the graph holds after the call.
        resp.setName(device.getGraph().getSa().getSaData().getStorageArrayLabel());
        return mkResponseAsStream(resp).build();
    }

    /**
     * Collects the ethernet descriptor of every network interface on every controller, casting
     * each one to ManagementInterface. It then sorts them by that type's natural ordering, so
     * listings and lookups see the interfaces in a stable order. The capacity of four is only a
     * sizing hint.
     */
    private List<ManagementInterface> getEthernetInterfaceList() {
        List<ManagementInterface> interfaces = new ArrayList<>(4);
        for (Controller c: device.getGraph().getController()) {
            for (NetInterfaceTypeData iface : c.getNetInterfaces()) {
                ManagementInterface mi = (ManagementInterface)iface.getEthernet();
                interfaces.add(mi);
            }
        }
        Collections.sort(interfaces);
        return interfaces;
    }

    @GET
    @ApiOperation(value = "Get the list of ethernet interfaces", response = ManagementInterface.class, responseContainer = "List", nickname = "get-EthernetInterfaces", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("ethernet-interfaces/")
    public Response getEthernetInterfaces() throws IOException, JAXBException {
        List<ManagementInterface> interfaces = getEthernetInterfaceList();
        return mkResponseAsStream(interfaces, Response.ok()).build();
    }

    private void validateIpAddress(String ipAddress, String fieldName) {
        if (ipAddress != null) {
            try {
                InetAddresses.forString(ipAddress);
            } catch (IllegalArgumentException e) {
                throw new InvalidParameterException(fieldName);
            }
        }
    }

    /**
     * Linear search of the graph's controllers by ref, stopping at the first match; returns null
     * when none matches, which the caller turns into an invalidReference error.
     */
    private Controller getController(String controllerRef) {
        Controller target = null;
        for (Controller controller: device.getGraph().getController()) {
            if (controller.getControllerRef().equals(controllerRef)) {
                target = controller;
                break;
            }
        }
        return target;
    }

    /**
     * When a protocol is explicitly enabled, a config method other than __UNDEFINED is required,
     * and its addresses are checked only for the static method. When the enabled flag is absent,
     * any supplied address is still checked. When the flag is explicitly false, the address fields
     * of that protocol are not validated here.
     */
    private void validateMgmtInterfaceConfigurationRequest(ManagementConfigurationRequest req) {
        if (req.ipv4Enabled != null && req.ipv4Enabled) {
            if (req.ipv4AddressConfigMethod == null || req.ipv4AddressConfigMethod.equals(IpV4ConfigMethod.__UNDEFINED)) {
                throw new InvalidParameterException("ipv4AddressConfigMethod");
            }
            if (req.ipv4AddressConfigMethod.equals(IpV4ConfigMethod.configStatic)) {
                validateIpAddress(req.ipv4Address, "ipv4Address");
                validateIpAddress(req.ipv4SubnetMask, "ipv4SubnetMask");
            }
        } else if (req.ipv4Enabled == null) {
            if (req.ipv4Address != null) {
                validateIpAddress(req.ipv4Address, "ipv4Address");
            }
            if (req.ipv4SubnetMask != null) {
                validateIpAddress(req.ipv4SubnetMask, "ipv4SubnetMask");
            }
        }
        if (req.ipv6Enabled != null && req.ipv6Enabled) {
            if (req.ipv6AddressConfigMethod == null || req.ipv6AddressConfigMethod.equals(IpV6ConfigMethod.__UNDEFINED)) {
                throw new InvalidParameterException("ipv6AddressConfigMethod");
            }
            if (req.ipv6AddressConfigMethod.equals(IpV6ConfigMethod.configStatic)) {
                validateIpAddress(req.ipv6LocalAddress, "ipv6LocalAddress");
            }
        } else if (req.ipv6Enabled == null) {
            if (req.ipv6LocalAddress != null) {
                validateIpAddress(req.ipv6LocalAddress, "ipv6LocalAddress");
            }
        }
    }

    /**
     * Order matters: basic parameter validation runs first, then the controller ref must resolve
     * in the current graph, and only then are the IPv4 gateway and the per-interface fields
     * checked.
     */
    private void validateMgmtConfigurationRequest(ManagementConfigurationRequest req) throws SanModelException {
        validateParameter(req);
        Controller controller = getController(req.controllerRef);
        if (controller == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, Controller.class.getSimpleName(), req.controllerRef);
        }
        if (req.ipv4GatewayAddress != null) {
            validateIpAddress(req.ipv4GatewayAddress, "ipv4GatewayAddress");
        }
        validateMgmtInterfaceConfigurationRequest(req);
    }

    /**
     * Rebuilds the sorted interface list from the current graph on each call, so a lookup made
     * after a refresh sees the new state; returns null when no interface has the ref.
     */
    private ManagementInterface getInterfaceByRef(String interfaceRef) {
        for (ManagementInterface iface: getEthernetInterfaceList()) {
            if (iface.getInterfaceRef().equals(interfaceRef)) {
                return iface;
            }
        }
        return null;
    }


    @POST
    @ApiOperation(value = "Configure the ethernet management connections on a controller",
            response = ManagementInterface.class,
            notes = "Update the ethernet management connection configuration. <br> " +
                    "This operation can lead to an inaccessible controller if performed incorrectly or if incorrect ip addresses, gateway addresses, etc, are provided. Configuration is performed by connecting to the alternate controller, so it must be accessible for the operation to succeed.",
            nickname = "configure-EthernetInterfaces", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 200, message = "Request completed successfully", response = ManagementInterface.class)
    })
    @Path("ethernet-interfaces/")
    public Response configureEthernetInterfaces(ManagementConfigurationRequest req) throws Exception {
        ArrayManagementService service = getArrayService();
        // Validation and every later step use only the normalized copy returned here, not the raw
        // request body.
        ManagementConfigurationRequest request = service.removeEmptyOptionalValues(req);
        validateMgmtConfigurationRequest(request);

        // Wrapping the optional settings lets each group below be sent only when it was supplied;
        // the gateway Optionals are passed to the service as they are, so it can tell which of the
        // two was given.
        Optional<Boolean> enableRemoteAccessOption = Optional.ofNullable(request.enableRemoteAccess);
        Optional<String> ipv4GatewayAddressOption = Optional.ofNullable(request.ipv4GatewayAddress);
        Optional<String> ipv6GatewayAddressOption = Optional.ofNullable(request.ipv6GatewayAddress);
        Optional<DnsAcquisitionDescriptor> dnsAcquisitionDescriptorOption = Optional.ofNullable(request.dnsAcquisitionDescriptor);
        Optional<NtpAcquisitionDescriptor> ntpAcquisitionDescriptorOption = Optional.ofNullable(request.ntpAcquisitionDescriptor);

        // Snapshot taken before any change is sent; its addresses and config methods are compared
        // with the request afterwards to decide whether the device's URLs must change and whether
        // it must restart.
        ManagementInterface old = getInterfaceByRef(request.interfaceRef);
        if (old == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        // send a separate request for each element type that was given
        if (enableRemoteAccessOption.isPresent()) {
            boolean enableRemoteAccess = enableRemoteAccessOption.get().booleanValue();
            service.setControllerRemoteAccess(request.controllerRef, enableRemoteAccess);
        }
        if (dnsAcquisitionDescriptorOption.isPresent()) {
            DnsAcquisitionDescriptor dnsAcquisitionDescriptor = dnsAcquisitionDescriptorOption.get();
            service.setControllerDnsSettings(request.controllerRef, dnsAcquisitionDescriptor);
        }
        if (ntpAcquisitionDescriptorOption.isPresent()) {
            NtpAcquisitionDescriptor ntpAcquisitionDescriptor = ntpAcquisitionDescriptorOption.get();
            service.setControllerNtpGeneralSettings(request.controllerRef, ntpAcquisitionDescriptor);
        }
        // One gateway call covers both protocols and is made when either is present; the absent
        // one goes through as an empty Optional.
        if (ipv4GatewayAddressOption.isPresent() || ipv6GatewayAddressOption.isPresent()) {
            service.setControllerGateway(request.controllerRef, ipv4GatewayAddressOption, ipv6GatewayAddressOption);
        }
        // Any interface-level field, including the name or speed, triggers a single
        // configureEthernetInterface call carrying the whole request.
        if (request.ipv4Enabled != null ||
            request.ipv6Enabled != null ||
            request.interfaceName != null ||
            request.ipv4Address != null ||
            request.ipv4AddressConfigMethod != null ||
            request.ipv6LocalAddress != null ||
            request.ipv6StaticRoutableAddress != null ||
            request.ipv4SubnetMask != null ||
            request.speedSetting != null ||
            request.ipv6AddressConfigMethod != null
            ) {
            service.configureEthernetInterface(request.controllerRef, request);
        }
        // if any urls have changed, the device's metadata is updated and the device restarted
        boolean update = false;
        // if ipv4 address changed
        if (request.ipv4Address != null && !old.getIpv4Address().equals(request.ipv4Address)) {
            update = true;
            device.getMetaData().removeUrl(old.getIpv4Address());
            device.getMetaData().addUrl(request.ipv4Address);
        }
        // if ipv6 address changed
        if (request.ipv6LocalAddress != null) {
            // IPv6 addresses are compared as plain strings, so the same address written in a
            // different textual form counts as a change and causes a restart.
            String oldIpv6Address = old.getIpv6LocalAddress().getAddress();
            if (!oldIpv6Address.equals(request.ipv6LocalAddress)) {
                update = true;
                device.getMetaData().removeUrl(oldIpv6Address);
                device.getMetaData().addUrl(request.ipv6LocalAddress);
            }
        }
        // Same swap as for the local address, applied to the port's static routable address.
        if (request.ipv6StaticRoutableAddress != null) {
            String oldIpv6Address = old.getIpv6PortStaticRoutableAddress().getAddress();
            if (!oldIpv6Address.equals(request.ipv6StaticRoutableAddress)) {
                update = true;
                device.getMetaData().removeUrl(oldIpv6Address);
                device.getMetaData().addUrl(request.ipv6StaticRoutableAddress);
            }
        }
        // address config method change restarts the device
        if (
            (request.ipv4AddressConfigMethod != null && !request.ipv4AddressConfigMethod.equals(old.getIpv4AddressConfigMethod())) ||
            (request.ipv6AddressConfigMethod != null && !request.ipv6AddressConfigMethod.equals(old.getIpv6AddressConfigMethod()))
            ) {
            update = true;
        }
        // The refresh runs whether or not anything changed, so the read-back below sees the new
        // graph; stop and start follow only when a URL or a config method changed.
        device.requestAndWaitForUpdate();
        if (update) {
            device.stop();
            device.start();
        }
        // Looked up again after the refresh, so the reply reflects the updated graph and not the
        // snapshot taken before the change.
        ManagementInterface ret = getInterfaceByRef(request.interfaceRef);
        if (ret == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null);
        }
        return mkResponseAsStream(ret).build();
    }
}
