/*
 * Serves a storage system's SNMP agent settings over REST. Reads come from the device's cached
 * object graph and are translated into API beans, with each trap destination nested under the
 * community whose ref it carries. A POST replaces the whole configuration in a fixed order: it
 * removes all existing communities, sets the system variables, and adds the new communities. It
 * then refreshes the graph so the device-generated community refs can be looked up by name, adds
 * the trap destinations tied to those refs, refreshes again and returns the re-read configuration.
 * Each device call borrows an FTClient from the device's connection pool, and any non-ok return
 * code is turned into a SanModelException.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.SnmpCommunity;
import com.ni.eseries.aa.restapi.beans.SnmpCommunityPermissions;
import com.ni.eseries.aa.restapi.beans.SnmpCommunityRequest;
import com.ni.eseries.aa.restapi.beans.SnmpConfiguration;
import com.ni.eseries.aa.restapi.beans.SnmpConfigurationRequest;
import com.ni.eseries.aa.restapi.beans.SnmpTrapDestination;
import com.ni.eseries.aa.restapi.beans.SnmpTrapDestinationRequest;
import com.ni.eseries.aa.utils.IpAddressUtilities;

import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.SNMPAgentBundle;
import devmgr.api.symbol.SNMPCommunity;
import devmgr.api.symbol.SNMPCommunityAddDescriptor;
import devmgr.api.symbol.SNMPCommunityAddDescriptorList;
import devmgr.api.symbol.SNMPCommunityPermissions;
import devmgr.api.symbol.SNMPCommunityRefList;
import devmgr.api.symbol.SNMPSystemVariableID;
import devmgr.api.symbol.SNMPSystemVariableValue;
import devmgr.api.symbol.SNMPSystemVariablesUpdateDescriptor;
import devmgr.api.symbol.SNMPTrapDestination;
import devmgr.api.symbol.SNMPTrapDestinationAddDescriptor;
import devmgr.api.symbol.SNMPTrapDestinationAddDescriptorList;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

@V2
@V3
@Api(value = "Monitoring")
@Path("storage-systems/{system-id}/snmp/")
public class SnmpImpl extends ArrayDataHandlers {

    /**
     * Resolved once per resource instance from the path id. All reads use its graph, and all
     * writes go through its connection pool.
     */
    private StorageDevice device;

    public SnmpImpl(@ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
                    @PathParam("system-id") String arrayIdOrWwn) {

        // The lookup accepts either the array id or its WWN, so every handler below works on the
        // same device object.
        device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @ApiOperation(
            value = "Retrieves the SNMP settings for this storage system",
            response = SnmpConfiguration.class,
            nickname = "getSnmpConfiguration",
            notes = "Mode: Both Embedded and Proxy.",
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "both")
                    })
            }
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Successful operation", response = SnmpConfiguration.class),
            @ApiResponse(code = 404, message = "Error finding object"),
            @ApiResponse(code = 422, message = "Error completing request")
    })
    public SnmpConfiguration getSnmpConfiguration(){

        // Makes no device call and reads only the graph snapshot, so the result reflects the last
        // graph refresh rather than a live query.
        SnmpConfiguration configuration = new SnmpConfiguration();
        SNMPAgentBundle snmp = device.getGraph().getSnmpBundle();
        configuration.setSysName(snmp.getSystemVariables().getSysName());
        configuration.setSysLocation(snmp.getSystemVariables().getSysLocation());
        configuration.setSysContact(snmp.getSystemVariables().getSysContact());
        List<SnmpCommunity> communities = new ArrayList<>();
        for(SNMPCommunity community: snmp.getCommunity() ) {

            SnmpCommunity translatedCommunity = new SnmpCommunity();
            translatedCommunity.setId(community.getCommunityRef());
            translatedCommunity.setName(community.getCommunityName());
            translatedCommunity.setPermissions(symbolToApiCommunityPermission(community.getCommunityPermissions()));
            List<SnmpTrapDestination> trapDestinations = new ArrayList<>();
            // Scans every trap destination once per community and keeps only those whose
            // communityRef matches. For example, communities A (r1) and B (r2) with destinations
            // d1→r1, d2→r2 and d3→r1 give A [d1, d3] and B [d2]. A destination whose ref matches
            // no community is not returned at all.
            for (SNMPTrapDestination trapDestination:snmp.getTrapDestination()) {
                if(!trapDestination.getCommunityRef().equals(community.getCommunityRef()))
                    continue;
                SnmpTrapDestination translatedTrapDestination = new SnmpTrapDestination();
                translatedTrapDestination.setId(trapDestination.getTrapDestinationRef());
                IpVxAddress address = trapDestination.getTrapReceiverIpAddress();
                // Uses the IPv4 string when the address type is ipv4. Every other type falls
                // through to the IPv6 field.
                String receiverAddress = address.getAddressType().equals(IpAddressType.ipv4)?address.getIpv4Address():address.getIpv6Address();
                translatedTrapDestination.setReceiverAddress(receiverAddress);
                translatedTrapDestination.setSendAuthenticationFailureTraps(trapDestination.isSendAuthenticationFailureTraps());
                trapDestinations.add(translatedTrapDestination);
            }
            translatedCommunity.setTrapDestinations(trapDestinations);
            communities.add(translatedCommunity);
        }
        configuration.setCommunities(communities);
        return configuration;
    }

    @POST
    @ApiOperation(
            value = "Updates storage system configuration for SNMP",
            response = SnmpConfiguration.class,
            nickname = "updateSnmpConfiguration",
            notes = "Mode: Both Embedded and Proxy.",
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "both")
                    })
            }
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Successful operation", response = SnmpConfiguration.class),
            @ApiResponse(code = 404, message = "Error finding object"),
            @ApiResponse(code = 422, message = "Error completing request")
    })
    public SnmpConfiguration updateSnmpConfiguration(SnmpConfigurationRequest snmpRequest) throws Exception {

        // Validation runs before the null check below, so a null body reaches validateParameter
        // first.
        validateParameter(snmpRequest);
        SNMPSystemVariablesUpdateDescriptor systemVariables = new SNMPSystemVariablesUpdateDescriptor();
        SNMPCommunityAddDescriptorList communityAddDescriptorList = new SNMPCommunityAddDescriptorList();
        SNMPTrapDestinationAddDescriptorList trapDestinationAddDescriptorList = new SNMPTrapDestinationAddDescriptorList();

        if(snmpRequest == null){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
        }
        // Clearing happens before any new setting is written. If a later call throws, the
        // communities removed here stay removed.
        clearSnmpConfiguration();

        ReturnCode returnCode;

        // The system-variable call is skipped entirely when all three fields are null.
        if (snmpRequest.getSysName()!=null || snmpRequest.getSysContact() != null || snmpRequest.getSysLocation() != null) {
            //Use newValues to add multiple
            systemVariables.setNewValues(getSystemVariablesFromRequest(snmpRequest));
            // Each device call borrows its own client, and try-with-resources returns it to the
            // pool even when the return-code check throws.
            try(FTClient client = device.getConPool().getFTClient()) {
                returnCode = (ReturnCode)client.call("setSNMPSystemVariables", systemVariables);
                if (returnCode != ReturnCode.ok) {
                    throw SanModelException.mkSymbolException(returnCode);
                }

            }
        }

        // An empty community list skips both the community and the trap-destination calls, because
        // trap destinations are nested under communities in the request.
        communityAddDescriptorList.setCommunityAddDescriptor(getCommunitiesFromRequest(snmpRequest));
        if (communityAddDescriptorList.getCommunityAddDescriptor().length != 0){
            try(FTClient client = device.getConPool().getFTClient()) {
                ReturnCodeWithRefList result = (ReturnCodeWithRefList) client.call("addSNMPCommunity", communityAddDescriptorList);
                if (result.getReturnCode() != ReturnCode.ok){
                    throw SanModelException.mkSymbolException(result.getReturnCode());
                }
            }
            //Need to refresh graph so we can use generated communityRefs
            if(!device.requestAndWaitForUpdate())
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unableToRefreshGraph, null);
            // Built only after the refresh above, because each descriptor needs the communityRef
            // the device assigned to the community just added.
            trapDestinationAddDescriptorList.setTrapDestinationAddDescriptor(getTrapDestinationsFromRequest(snmpRequest));
            if(trapDestinationAddDescriptorList.getTrapDestinationAddDescriptor().length!=0){
                try(FTClient client = device.getConPool().getFTClient()) {
                    ReturnCodeWithRefList result = (ReturnCodeWithRefList)client.call("addSNMPTrapDestination", trapDestinationAddDescriptorList);
                    if (result.getReturnCode() != ReturnCode.ok){
                        throw SanModelException.mkSymbolException(result.getReturnCode());
                    }
                }
            }
        }

        // This refresh makes the getSnmpConfiguration call below return the state just written
        // rather than the pre-update snapshot.
        if(!device.requestAndWaitForUpdate())
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unableToRefreshGraph, null);

        return getSnmpConfiguration();
    }


    /**
     * Adds one value per non-null field, in the order name, location, contact. For example,
     * sysName "a", sysLocation "b" and sysContact null give a two-element array [sysname,
     * syslocation].
     */
    private SNMPSystemVariableValue[] getSystemVariablesFromRequest(SnmpConfigurationRequest configuration) {
        List <SNMPSystemVariableValue> values=new ArrayList<>();
        SNMPSystemVariableValue sysName = new SNMPSystemVariableValue();
        SNMPSystemVariableValue sysLocation = new SNMPSystemVariableValue();
        SNMPSystemVariableValue sysContact = new SNMPSystemVariableValue();
        if(configuration.getSysName() != null) {
            sysName.setVariable(SNMPSystemVariableID.sysname);
            sysName.setNewSysName(configuration.getSysName());
            values.add(sysName);
        }

        if(configuration.getSysLocation() != null) {
            sysLocation.setVariable(SNMPSystemVariableID.syslocation);
            sysLocation.setNewSysLocation(configuration.getSysLocation());
            values.add(sysLocation);
        }

        if(configuration.getSysContact() != null) {
            sysContact.setVariable(SNMPSystemVariableID.syscontact);
            sysContact.setNewSysContact(configuration.getSysContact());
            values.add(sysContact);
        }
        return values.stream().toArray(SNMPSystemVariableValue[]::new);
    };

    /**
     * Maps each requested community to a name plus a translated permission. getCommunities() is
     * iterated directly, so it must not be null.
     */
    private SNMPCommunityAddDescriptor[] getCommunitiesFromRequest(SnmpConfigurationRequest configuration){
        List<SNMPCommunityAddDescriptor> descriptors = new ArrayList<SNMPCommunityAddDescriptor>();
        for (SnmpCommunityRequest community:configuration.getCommunities()){
            SNMPCommunityAddDescriptor descriptor = new SNMPCommunityAddDescriptor();
            descriptor.setCommunityName(community.getName());
            descriptor.setCommunityPermissions(apiToSymbolCommunityPermission(community.getPermissions()));
            descriptors.add(descriptor);
        }
        return descriptors.stream().toArray(SNMPCommunityAddDescriptor[]::new);
    }

    /**
     * Builds a name→ref map from the current graph. If two communities share a name, the later one
     * in graph order wins. A requested community with no match in the graph is skipped silently
     * along with its trap destinations. Each receiver address is converted by
     * IpAddressUtilities.getIpvxAddress.
     */
    private SNMPTrapDestinationAddDescriptor[] getTrapDestinationsFromRequest(SnmpConfigurationRequest configuration) throws Exception {
        Map<String, String> communityNameRefMap = new HashMap<>();
        SNMPAgentBundle snmp = device.getGraph().getSnmpBundle();
        for(SNMPCommunity community: snmp.getCommunity()) {
            communityNameRefMap.put(community.getCommunityName(), community.getCommunityRef());
        }
        List<SNMPTrapDestinationAddDescriptor> descriptorList = new ArrayList<SNMPTrapDestinationAddDescriptor>();
        for (SnmpCommunityRequest community : configuration.getCommunities()) {
            String communityRef = communityNameRefMap.get(community.getName());
            if(communityRef == null)
                continue;
            for(SnmpTrapDestinationRequest trapDestinationRequest:community.getTrapDestinations()){
                SNMPTrapDestinationAddDescriptor descriptor = new SNMPTrapDestinationAddDescriptor();
                descriptor.setCommunityRef(communityRef);
                descriptor.setSendAuthenticationFailureTraps(trapDestinationRequest.isSendAuthenticationFailureTraps());
                descriptor.setTrapReceiverIpAddress(IpAddressUtilities.getIpvxAddress(trapDestinationRequest.getReceiverAddress()));
                descriptorList.add(descriptor);
            }
        }
        return descriptorList.stream().toArray(SNMPTrapDestinationAddDescriptor[]::new);
    }

    /**
     * Collects every community ref from the graph and removes them in a single device call. The
     * call is sent even when there are no communities, in which case the ref array is empty.
     */
    private void clearSnmpConfiguration() throws Exception {

        //get snmp configuration
        SNMPAgentBundle snmpAgentBundle = device.getGraph().getSnmpBundle();
        //Remove all communities
        List<String> communityRefs = new ArrayList<>();
            for (SNMPCommunity community : snmpAgentBundle.getCommunity()) {
                communityRefs.add(community.getCommunityRef());
            }
            SNMPCommunityRefList refsToRemove = new SNMPCommunityRefList();
            refsToRemove.setCommunityRef(communityRefs.stream().toArray(String[]::new));
            try(FTClient client = device.getConPool().getFTClient()) {
                ReturnCode returnCode = (ReturnCode)client.call("removeSNMPCommunity", refsToRemove);
                if (returnCode != ReturnCode.ok) {
                    throw SanModelException.mkSymbolException(returnCode);
                }
            }
    }

    /**
     * Only readOnly and readWrite have counterparts, and any other API value maps to unknown.
     * Because this is a switch on an enum, a null permission throws NullPointerException.
     */
    private SNMPCommunityPermissions apiToSymbolCommunityPermission(SnmpCommunityPermissions permission){
        switch (permission) {
            case readOnly:
                return SNMPCommunityPermissions.readOnly;
            case readWrite:
                return SNMPCommunityPermissions.readWrite;
            default: return SNMPCommunityPermissions.unknown;
        }
    };

    /**
     * Mirror of apiToSymbolCommunityPermission, mapping device permissions back to API values.
     * Anything other than readOnly or readWrite becomes unknown.
     */
    private SnmpCommunityPermissions symbolToApiCommunityPermission(SNMPCommunityPermissions permission){
        switch (permission) {
            case readOnly:
                return SnmpCommunityPermissions.readOnly;
            case readWrite:
                return SnmpCommunityPermissions.readWrite;
            default: return SnmpCommunityPermissions.unknown;
        }
    };
}
