/*
 * Stores string records by key on a storage system through a ManagementClientRecordService, always
 * in the appAware group. Values are encoded to bytes with the default encoding that
 * CommonsAccessor supplies, and readRecord decodes them with the same encoding, so a stored string
 * reads back unchanged. Every handler builds a new service over the device, so the only state the
 * calls share is the device. A NoSuchElementException from the service on a single-key delete or
 * read becomes an objectNotFound error; other failures pass through unchanged.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.ManagementClientRecordService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.PersistentRecordCreateRequest;
import com.ni.eseries.aa.restapi.beans.PersistentRecordResponse;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.symbol.MCR_GROUP_ID;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.NoSuchElementException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

@V2
@V3
@Api(value = "Persistent-Records", hidden = true, authorizations = @Authorization("internal"))
@Path("storage-systems/{system-id}/persistent-records/")
public class PersistentRecordsImpl extends ArrayDataHandlers {

    //	------------------------------------------------
    //	member variables
    // ------------------------------------------------
    private static final MCR_GROUP_ID GROUP_ID = MCR_GROUP_ID.appAware;
    private static final int MAX_RECORDS_PER_KEY = 256;
    /**
     * Resolved in either constructor and never reassigned; each service instance wraps it.
     */
    private final StorageDevice device;

    //	------------------------------------------------
    //	member methods
    // ------------------------------------------------
    public PersistentRecordsImpl(@Context HttpServletRequest request,
                                 @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }


    /**
     * Builds the resource from the system id alone, without a servlet request.
     */
    public PersistentRecordsImpl(@ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }


    @POST
    @ApiOperation(value = "Define or update an existing stored persistent record.", response = Void.class,
            nickname = "new-PersistentRecord", notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    public void createRecord(PersistentRecordCreateRequest request) throws Exception {
        // Validation runs before the value is read and encoded.
        validateParameter(request);
        // Encoded with the same default encoding that readRecord uses to decode, so a value such
        // as "abc" round-trips to the same string.
        byte[] requestValue = request.getValue().getBytes(CommonsAccessor.get().getDefaultEncoding());
        // Writes under the request's key in GROUP_ID; the method returns void, so success is an
        // empty response.
        getMCRService().writeRecord(GROUP_ID, request.getKey(), requestValue);
    }


    @DELETE
    @ApiOperation(value = "Delete ALL mgmt client records.",
            nickname = "remove-AllClientRecords", notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    public void deleteRecord() throws Exception {
        // Removes every record in GROUP_ID at once; no key is needed.
        getMCRService().deleteAllRecords(GROUP_ID);
    }

    @DELETE
    @ApiOperation(value = "Delete a mgmt client record by key",
            nickname = "remove-ClientRecord", notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @Path("{key}")
    public void deleteRecord(@ApiParam(required = false) @PathParam("key") String key) throws Exception {
        try {
            // A key with no record surfaces from the service as NoSuchElementException.
            getMCRService().deleteRecord(GROUP_ID, key);
        } catch (NoSuchElementException e) {
            // The original exception is passed as the cause, so a missing key becomes
            // objectNotFound with the detail kept.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, e);
        }
    }

    @GET
    @ApiOperation(value = "Retrieve the list of existing keys", response = String.class,
            responseContainer = "Set", nickname = "get-AllPersistentRecords", notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    public Set<String> readAvailableRecords() throws Exception {
        // Returns the key set straight from a fresh service; it is not copied or filtered here.
        return getMCRService().getKeys();
    }


    @GET
    @ApiOperation(value = "Retrieve the content in an existing persistent record", response = String.class,
            nickname = "get-PersistentRecord", notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @Path("{key}")
    public PersistentRecordResponse readRecord(@ApiParam(required = true) @PathParam("key") String key) throws Exception {
        try {
            // Throws NoSuchElementException for an unknown key, which the catch below maps to
            // objectNotFound.
            byte[] rawData = getMCRService().readRecord(GROUP_ID, key);
            // Decodes with the default encoding that createRecord used to encode the value.
            String record = new String(rawData, CommonsAccessor.get().getDefaultEncoding());
            // The response carries the requested key along with the decoded value.
            return new PersistentRecordResponse(key, record);
        } catch (NoSuchElementException e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, e);
        }
    }


    //	------------------------------------------------
    //	helper methods
    // ------------------------------------------------

    private ManagementClientRecordService getMCRService() {
        // Creates a new service on each call, so no service state carries over between handlers or
        // requests.
        return new ManagementClientRecordService(this.device);
    }
}
