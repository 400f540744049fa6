/*
 * Manages folders that group storage systems: it lists, fetches, creates, updates and deletes
 * them, and lists the ids of the devices in a folder. Every handler first obtains a
 * MultiDeviceManager through getDeviceManager, which rejects any other kind of DeviceManager with
 * operationNotSupportedInSAM. These endpoints therefore work only with a multi-device manager.
 * Lookups that yield null become objectNotFound. Create and update pass the request bean's fields
 * straight to the manager after validateParameter.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.MultiDeviceManager;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.Folder;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.FolderCreateRequest;
import com.ni.eseries.aa.restapi.beans.FolderUpdateRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@V2
@V3
@Api(value = "Storage-Systems", description = "APIs providing support to logically group storage systems in virtual directories.")
@Path("/folders")
public class FolderImpl extends ArrayDataHandlers {

	@ApiOperation(value = "Get all folders", 
	nickname = "getAllFolders",
	response = Folder.class, 
	responseContainer = "List",
	extensions = { 
		@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") })
	})
    @ApiResponses(value = { 
		@ApiResponse(code = 200, message = "Folders retrieved successfully", response = Folder.class, responseContainer = "List"), 
		@ApiResponse(code = 422, message = "Retrieve all folders attempt failed")})
    @GET
    public List<Folder> getAllFolders() throws Exception {
        MultiDeviceManager mgr = getDeviceManager();
        // Unlike the single-folder lookups, there is no null check here; the manager's list is
        // returned directly.
        return mgr.getFolders();
    }

    @ApiOperation(value = "Get a folder", 
	nickname = "getFolder",
    response = Folder.class,
	extensions = { 
		@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") })
	})
    @ApiResponses(value = { 
		@ApiResponse(code = 200, message = "Folder retrieved successfully", response = Folder.class),
		@ApiResponse(code = 404, message = "Folder not found"),
		@ApiResponse(code = 422, message = "Retrieve folder attempt failed")})
    @GET
    @Path("/{folder-id}/")
    public Folder getFolder(@PathParam("folder-id") String folderId) throws Exception {
        MultiDeviceManager mgr = getDeviceManager();
        Folder folder = mgr.getFolder(folderId);
        // A null from the manager means no folder has this id, and it is reported as
        // objectNotFound.
        if(folder==null) 
        	throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        return folder;
    }

    @ApiOperation(value = "Get storage devices associated with a folder", 
    nickname = "getStorageDevicesByFolder",
    response = String.class, 
    responseContainer = "List",
	extensions = { 
		@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") })
	})
    @ApiResponses(value = { 
		@ApiResponse(code = 200, message = "Storage devices retrieved successfully", response = String.class, responseContainer = "List"),
		@ApiResponse(code = 404, message = "Folder not found"),
		@ApiResponse(code = 422, message = "Get storage devices attempt failed")})
    @GET
    @Path("/{folder-id}/storage-devices/")
    public List<String> getStorageDevicesByFolder(@PathParam("folder-id") String folderId) throws Exception {
        MultiDeviceManager mgr = getDeviceManager();
        // The call yields StorageDevice objects, not ids; null marks an unknown folder and becomes
        // objectNotFound.
        Collection<StorageDevice> deviceIdsForFolder = mgr.getDeviceIdsForFolder(folderId);
        if(deviceIdsForFolder==null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        // Sized to the device count. A known folder with no devices returns an empty list rather
        // than a 404.
        List<String> deviceIds = new ArrayList<String>(deviceIdsForFolder.size());

        // Each device is reduced to its id in the collection's iteration order; a folder holding
        // two devices yields two id strings in that order.
        for (StorageDevice d : deviceIdsForFolder) {
            deviceIds.add(d.getId());
        }
        return deviceIds;
    }

    @POST
	@ApiOperation(value = "Create a folder", 
	nickname = "createFolder",
	response = Folder.class, 
	extensions = { 
		@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") })
	})
    @ApiResponses(value = { 
		@ApiResponse(code = 200, message = "Folder created successfully", response = Folder.class),
		@ApiResponse(code = 422, message = "Create folder attempt failed")})
	public Folder createFolder(FolderCreateRequest req, @Context UriInfo uriInfo) throws Exception { 	
    	validateParameter(req);
        // Validation has already passed; name, parentId, rules and storageSystemIds go to
        // addFolder unchanged, and the Folder it returns becomes the response body.
        MultiDeviceManager mgr = getDeviceManager();
        // TODO: Check if storage devices are present in the system
        return mgr.addFolder(req.name, req.parentId, req.rules, req.storageSystemIds);
    }
  
    @POST
    @Path("/{folder-id}/")
    @ApiOperation(value = "Update a folder", 
	nickname = "updateFolder",
	response = Folder.class,
	extensions = { 
		@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") })
	})
    @ApiResponses(value = { 
		@ApiResponse(code = 200, message = "Folder updated successfully", response = Folder.class),
		@ApiResponse(code = 404, message = "Folder not found"), 
		@ApiResponse(code = 422, message = "Update folder attempt failed")})
    public Folder updateFolder(@PathParam("folder-id") String folderId, FolderUpdateRequest req) throws Exception {
    	validateParameter(req);
        // The folder id comes from the path and every other field from the body. Unlike
        // deleteFolder, no existence check is made here, so an unknown id is left to the manager's
        // updateFolder.
        MultiDeviceManager mgr = getDeviceManager();
        // TODO: Check if storage devices are present in the system
        return mgr.updateFolder(folderId, req.name, req.parentId, req.rules, req.storageSystemIds);
    }

    @DELETE
    @Path("/{folder-id}/")
    @ApiOperation(value = "Delete a folder", 
	nickname = "deleteFolder",
	notes = "",
	extensions = { 
		@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") })
	})
    @ApiResponses(value = { 
		@ApiResponse(code = 204, message = "Folder deleted successfully"),
		@ApiResponse(code = 404, message = "Folder not found"),
		@ApiResponse(code = 422, message = "Delete folder attempt failed")})
    public Response deleteFolder(@PathParam("folder-id") String id) throws SanModelException {
        MultiDeviceManager mgr = getDeviceManager();
        // Existence is checked first, so an unknown id yields objectNotFound before deleteFolder
        // is ever called.
        Folder folder = mgr.getFolder(id);
        if(folder == null) 
        	throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        mgr.deleteFolder(id);
        // An explicit noContent response gives 204 with no body, matching the documented success
        // code.
        return Response.noContent().build();
    }

    @Nonnull
    private MultiDeviceManager getDeviceManager()throws SanModelException {
        // Fetched from DeviceManagerFactory on every call rather than kept in a field.
        DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
        if (manager instanceof MultiDeviceManager) {
            return (MultiDeviceManager) manager;
        } else {
            // Any other manager type fails with operationNotSupportedInSAM, so every folder
            // endpoint is rejected when such a manager is in use.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
        }
    }
}
