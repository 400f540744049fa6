/*
 * Serves REST endpoints under storage-systems/{system-id}/async-mirrors/ that list, create, update
 * and delete async mirror groups, and control them by suspending, resuming, syncing, changing role
 * and testing connectivity. It also reports member pairs, sync progress, remote connections and
 * repository utilization. The constructor resolves one storage device from the path. All handlers
 * except the two repository-utilization ones reach that device's ArvmManagementService through
 * getService, which rejects a device with no service. Most per-group handlers look the group up
 * with getAmg, throw objectNotFound when it is absent, and then pass the group's own id to the
 * service. Data results go out through the inherited mkResponseAsStream, while action endpoints
 * answer 204 No Content.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.ArvmManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.AsyncMirrorRemoteConnection;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AsyncCommunicationData;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorConnectionsResponse;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupConnectivityTestRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupRoleUpdateRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupSyncRequest;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupUpdateRequest;

import devmgr.api.model.Amg;
import devmgr.api.model.AmgMember;
import devmgr.api.symbol.AsyncMirrorGroup;
import devmgr.api.symbol.AsyncMirrorGroupSyncProgress;
import devmgr.api.symbol.AsyncMirrorRepositoryUtilization;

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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value="Mirroring")
@Path("storage-systems/{system-id}/async-mirrors/")
public class AsyncMirrorGroupImpl extends ArrayDataHandlers {
	
	/**
	 * Storage system resolved in the constructor from the system-id path value; every handler
	 * reads its ArvmManagementService from it, and the repository-utilization handlers also read
	 * its object graph.
	 */
	private StorageDevice device;
	
	public AsyncMirrorGroupImpl(@Context HttpServletRequest request,
			@ApiParam(name="system-id", value = "The id of the storage-system", required = true)
			@PathParam("system-id") String arrayIdOrWwn) {
		// The request goes into a field inherited from ArrayDataHandlers and is set before the
		// device lookup, so it is already in place when the inherited getDeviceOrThrowException
		// runs; any exception from that lookup aborts construction, so no handler method runs for
		// this request.
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}
	
	@GET
	@ApiOperation(value = "Get Async Mirror Groups",
		      response = devmgr.api.model.Amg.class,
		      responseContainer = "List",
		      nickname = "get-AllAsyncMirrorGroups",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	public Response getAsyncMirrorGroups() throws Exception {		
		// Streams the whole list from getData(); an empty list is still returned as a normal
		// response, since nothing here turns it into a not-found error.
		return mkResponseAsStream(getData()).build();
	}
	
	@GET
	@ApiOperation(value = "Get an Async Mirror Group",
		      response = devmgr.api.model.Amg.class,
		      nickname = "get-AsyncMirrorGroup",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}")
	public AsyncMirrorGroup getAsyncMirrorGroup(@PathParam("id") String id) throws Exception {
		// Unlike most per-group endpoints, this one matches the path id against each group's
		// groupRef through getData(id) instead of calling getAmg.
		return getData(id);
	}
	
	private List<Amg> getData() throws SanModelException {
		// Queries the service fresh on every call with no caching in this class, so getData(id),
		// getProgress() and getConnections() each trigger a new service read of all groups.
		return getService().getAmgs();	
	}
	
	/**
	 * Linear search on groupRef that stops at the first match, so with duplicate refs the earliest
	 * group in list order wins; e.g. refs [A, B, C] and id B return the second group after two
	 * comparisons, while id D exhausts the loop and reaches the objectNotFound call.
	 */
	private Amg getData(String id) throws SanModelException {
		Amg target = null;
		for (Amg amg : getData()) {
			if (amg.getGroupRef().equals(id)) {
				target = amg;
				break;
			}
		}
		if (target == null) {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}
		return target;
	}
	
	@POST
	@ApiOperation(value = "Create an Async Mirror Group",
		      response = devmgr.api.model.Amg.class,
		      nickname = "new-AsyncMirrorGroup",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 422, message = "Created AMG was not found.")})
	public Response addObject(AsyncMirrorGroupCreateRequest req) throws Exception {
		// If validation throws, createAsyncMirrorGroup is never reached, so nothing is created on
		// the device for a request that fails validation.
		validateParameter(req);
		String id = getService().createAsyncMirrorGroup(req);
		// The id returned by creation is looked up again by groupRef, so the response carries the
		// group as the service lists it rather than echoing the request body.
		AsyncMirrorGroup group = getData(id);
		if (group == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);
		}
		// The newly listed group is streamed back as the body of the create response.
		return mkResponseAsStream(group).build();
	}
	
	@DELETE
	@ApiOperation(value = "Delete an Async Mirror Group",
		      nickname = "remove-AsyncMirrorGroup",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}")
	public void deleteObject(@PathParam("id") String id) throws Exception {
		ArvmManagementService service = getService();
		// Looks the group up by the path id first so an unknown id gives objectNotFound; the
		// delete itself is then addressed by the model's own id from the found group.
		Optional<Amg> groupResult = service.getAmg(id);		
		if (!groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		getService().deleteAsyncMirrorGroup(group.getId());
	}
	
	/**
	 * Shared guard for the device's ArvmManagementService; a null service is reported as
	 * serviceNotFound through mkAndThrowDevlibException, so callers receive a service reference
	 * without repeating the null test.
	 */
	private ArvmManagementService getService() throws SanModelException {
		ArvmManagementService service = device.getArvmService();
		if (null == service) {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		}
		return service;
	}
	
	@POST
	@ApiOperation(value = "Update an Async Mirror Group",
		      response = devmgr.api.model.Amg.class,
		      nickname = "update-AsyncMirrorGroup",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}")
	public AsyncMirrorGroup updateObject(@PathParam("id") String objectId,
			AsyncMirrorGroupUpdateRequest req) throws Exception {
		ArvmManagementService service = getService();
		if (service == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		}
		// Resolves the path id to the stored group so the update is applied to the model object
		// the service already holds.
		Optional<Amg> groupResult = service.getAmg(objectId);
		if (!groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		// The update is applied first and the group is re-read by id afterwards, so the returned
		// object reflects the state after the change rather than the copy fetched before it.
		service.updateAsyncMirrorGroup(group, req);
		Amg ret = getData(group.getId());
		if (ret == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, group.getId());
		}
		// The refreshed group is returned directly and serialized by the framework instead of
		// going through mkResponseAsStream.
		return ret;
	}
	
	@POST
	@ApiOperation(value = "Suspend synchronization of an Async Mirror Group",
		      nickname = "suspend-SynchronizationAMG",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 204, message = "AMG synchronization suspended."),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}/suspend")
	public Response suspend(@PathParam("id") String objectId) throws Exception {
		ArvmManagementService service = getService();
		// Same lookup-then-act pattern as delete: an unknown id raises objectNotFound before any
		// suspend call is made.
		Optional<Amg> groupResult = service.getAmg(objectId);	
		if (!groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		service.suspendAsyncMirrorGroup(group.getId());
		// A successful suspend answers 204 with no body.
		return Response.noContent().build();
	}
	
	@POST
	@ApiOperation(value = "Resume synchronization of an Async Mirror Group",
		      nickname = "resume-SynchronizationAMG",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 204, message = "AMG synchronization resumed."),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}/resume")
	public Response resume(@PathParam("id") String objectId,
			@ApiParam(defaultValue = "true") @QueryParam("deleteRecoveryPointIfNecessary")
			Boolean deleteRecoveryPointIfNecessary) throws Exception {
		// A missing query parameter counts as true, matching the declared default; e.g.
		// ?deleteRecoveryPointIfNecessary=false yields false, and no parameter at all yields true.
		boolean deleteRecoveryPoint = deleteRecoveryPointIfNecessary != null?
				deleteRecoveryPointIfNecessary.booleanValue() :
					true;
		ArvmManagementService service = getService();
		Optional<Amg> groupResult = service.getAmg(objectId);
		if( !groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		
		Amg group = groupResult.get();	
		String groupId = group.getId();
		// The resolved flag and the model id of the found group are handed to the service, and a
		// successful resume answers 204 with no body.
		service.resumeAsyncMirrorGroup(groupId, deleteRecoveryPoint);
		return Response.noContent().build();
	}
	
	@POST
	@ApiOperation(value = "Begin synchronization of an Async Mirror Group",
		      nickname = "begin-SynchronizationAMG",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 204, message = "AMG synchronization started."),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}/sync")
	public Response sync(@PathParam("id") String objectId,
			AsyncMirrorGroupSyncRequest req) throws Exception {
		// The body is validated before the group lookup, so an invalid request fails even for an
		// existing group.
		validateParameter(req);
		ArvmManagementService service = getService();
		Optional<Amg> groupResult = service.getAmg(objectId);
		if( !groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		// The recovery-point flag is passed exactly as the request body carries it; unlike resume,
		// no default is applied here.
		service.syncAsyncMirrorGroup(group.getId(), req.deleteRecoveryPointIfNecessary);
		return Response.noContent().build();
	}
	
	@POST
	@ApiOperation(value = "Test connectivity of an Async Mirror Group",
		      response = com.ni.eseries.aa.restapi.beans.AsyncCommunicationData.class,
		      responseContainer = "List",
		      nickname = "test-ConnectivityAMG",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}/test")
	public Response test(@PathParam("id") String objectId,
			AsyncMirrorGroupConnectivityTestRequest req) throws Exception {
		// Validation precedes the lookup, so a malformed test request fails before any service
		// call.
		validateParameter(req);
		ArvmManagementService service = getService();
		Optional<Amg> groupResult = service.getAmg(objectId);
		
		if( !groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		
		
		// The service runs the connectivity test for the found group and returns one list of
		// AsyncCommunicationData, which is streamed back as is.
		List<AsyncCommunicationData> data = service.testConnectivity(group.getId(), req);
		return mkResponseAsStream(data).build();
	}
	
	@POST
	@ApiOperation(value = "Update the mirror role of an Async Mirror Group.",
		      nickname = "update-MirrorRoleAMG",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 204, message = "StorageDevice role for AMG updated."),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{id}/role")
	public Response updateRole(@PathParam("id") String objectId,
			AsyncMirrorGroupRoleUpdateRequest req) throws Exception {
		// The role request is validated before anything else, so an invalid body never reaches the
		// service.
		validateParameter(req);
		ArvmManagementService service = getService();
		Optional<Amg> groupResult = service.getAmg(objectId);		
		if (!groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		// Role, force and noSync are passed through from the body unchanged; how they combine is
		// decided by the service.
		service.updateRole(group.getId(), req.role, req.force, req.noSync);
	    
		// Re-reads by the path id through getData(id), which matches on groupRef; the re-read
		// group is not returned, and a successful call answers 204 with no body.
		AsyncMirrorGroup asyncMirrorGroup = getData(objectId);
		if (asyncMirrorGroup == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null);
		}
		
		return Response.noContent().build();
	}
	
	@GET
	@ApiOperation(value = "Get all Async Mirror Group Members",
		      response = devmgr.api.model.AmgMember.class,
		      responseContainer = "List",
		      nickname = "get-AllAMGMembers",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("pairs")
	public Response getAsyncMirrorMembers() throws Exception {
		ArvmManagementService service = getService();
		// Returns every member pair on the device, not filtered by group.
		List<AmgMember> members = service.getAmgMembers();
		return mkResponseAsStream(members).build();
	}
	
	@GET
	@ApiOperation(value = "Get a specific Async Mirror Group Member",
		      response = devmgr.api.model.AmgMember.class,
		      nickname = "get-AMGMember",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG member was not found.")})
	@Path("pairs/{id}")
	public Response getAsyncMirrorMember(@PathParam("id") String id) throws Exception {
		ArvmManagementService service = getService();
		// Member lookup yields null rather than an Optional, so absence is detected by a null
		// check and reported as objectNotFound.
		AmgMember member = service.getAmgMember(id);
		if (member == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}
		return mkResponseAsStream(member).build();
	}
	
	@GET
	@ApiOperation(value = "Retrieve sync progress of an Async Mirror Group",
		      response = devmgr.api.symbol.AsyncMirrorGroupSyncProgress.class,
		      nickname = "get-AMGSyncProgress",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "AMG was not found.")})
	@Path("{mirrorGroupId}/progress")
	public Response getProgress(@PathParam("mirrorGroupId") String objectId) throws Exception {
		ArvmManagementService service = getService();
		// An unknown group id gives objectNotFound before the service is asked for progress.
		Optional<Amg> groupResult = service.getAmg(objectId);
		if (!groupResult.isPresent()) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		// Progress is requested by the found group's model id and streamed as a single object.
		AsyncMirrorGroupSyncProgress result = service.getAsyncMirrorSyncProgress(group.getId());
		return mkResponseAsStream(result).build();
	}
	
	@GET
	@ApiOperation(value = "Retrieve the sync progress of all Async Mirror Groups at once",
		      response = devmgr.api.symbol.AsyncMirrorGroupSyncProgress.class,
		      responseContainer = "List",
		      nickname = "get-AllAMGSyncProgress",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("progress")
	public Response getProgress() throws Exception {
		ArvmManagementService service = getService();
		List<Amg> groups = getData();
		// The list is sized to the group count up front; one ref is added per group.
		List<String> amgRefs = new ArrayList<>(groups.size());
		// Collects each group's groupRef in list order; e.g. groups with refs A and B yield [A,
		// B], and no groups yield an empty list that is still passed on.
		for (Iterator<Amg> iterator = groups.iterator(); iterator.hasNext();) {
			Amg group = iterator.next();
			amgRefs.add(group.getGroupRef());
		}
		// All progress is fetched in one batched service call instead of one call per group.
		List<AsyncMirrorGroupSyncProgress> results = service.getAsyncMirrorSyncProgress(amgRefs);
		return mkResponseAsStream(results).build();
	}
	
	@GET
	@ApiOperation(value = "Retrieve the current remote StorageDevice mirroring connections",
		      response = com.ni.eseries.aa.restapi.beans.AsyncMirrorConnectionsResponse.class,
		      responseContainer = "List",
		      nickname = "get-RemoteMirrorConnections",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("connections")
	public Response getConnections() throws Exception {
		
		ArvmManagementService service = getService();
		List<Amg> groups = getData();
		// One response entry per group, sized to the group count up front.
		List<AsyncMirrorConnectionsResponse> ret = Lists.newArrayListWithExpectedSize(groups.size());
		// Makes one service call per group, so the work grows with the number of groups; the
		// output keeps the order of the group list.
		for (Amg amg : groups) {
			AsyncMirrorConnectionsResponse response = new AsyncMirrorConnectionsResponse();
			List<AsyncMirrorRemoteConnection> connections = service.getAsyncMirrorRemoteConnections(amg);
			response.setConnections(connections);
			// Each entry is keyed by the group's model id rather than its groupRef.
			response.setAmgRef(amg.getId());
			ret.add(response);
		}
		return mkResponseAsStream(ret).build();
	}
	
	@GET
	@ApiOperation(value = "Retrieve the current remote StorageDevice mirroring connections for an Amg",
		      response = com.ni.eseries.aa.restapi.beans.AsyncMirrorConnectionsResponse.class,
		      nickname = "get-RemoteAmgMirrorConnections",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "Amg not found"),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("{mirrorGroupId}/connections")
	public Response getConnections(@PathParam("mirrorGroupId") String mirrorId) throws Exception {
		// The response object is built before the lookup, but it is only filled and returned once
		// the group is found.
		AsyncMirrorConnectionsResponse response = new AsyncMirrorConnectionsResponse();
		ArvmManagementService service = getService();
		Optional<Amg> groupResult = service.getAmg(mirrorId);
		if( !groupResult.isPresent() ) {
			throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
		}
		Amg group = groupResult.get();
		// Connections are fetched for the found group object, and the response is keyed by that
		// group's model id, matching the entries of the all-groups variant.
		List<AsyncMirrorRemoteConnection> results = service.getAsyncMirrorRemoteConnections(group);
		response.setConnections(results);
		response.setAmgRef(group.getId());
		return mkResponseAsStream(response).build();
	}
	
	@GET
	@ApiOperation(value = "Retrieve the repository usage statistics for all AmgMembers.",
		      response = devmgr.api.symbol.AsyncMirrorRepositoryUtilization.class,
		      responseContainer = "List",
		      nickname = "get-AllAmgMemberRepositoryStats",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("pairs/repository-utilization")
	public Response getRepositoryUtilization() throws Exception {
		// Reads the service straight from the device instead of going through getService, and
		// derives member keys from the async mirror group member data in the device graph's
		// high-level volume bundle.
		ArvmManagementService service = device.getArvmService();
		Set<String> amgMemberKeys = service.getKeySet(Arrays.asList(device.getGraph().getHighLevelVolBundle().getAsyncMirrorGroupMember()));
		// Utilization is fetched for all derived keys in one call and streamed as a list.
		List<AsyncMirrorRepositoryUtilization> ret = service.getMirrorRepositoryUtilization(amgMemberKeys);
		return mkResponseAsStream(ret).build();
	}
	
	@GET
	@ApiOperation(value = "Retrieve the repository usage statistics for a single AmgMember.",
		      response = devmgr.api.symbol.AsyncMirrorRepositoryUtilization.class,
		      nickname = "get-AmgMemberRepositoryStats",
		      notes = "",
		      extensions = {
		    		@Extension(properties = {
		            		@ExtensionProperty(name = "x-mode", value = "both")
		            })
		    })
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("pairs/{id}/repository-utilization")
	public Response getRepositoryUtilization(@PathParam("id") String id) throws Exception {
		ArvmManagementService service = device.getArvmService();
		// Keys are derived the same way as in the all-members variant, so only ids found in the
		// device graph are accepted.
		Set<String> amgMemberKeys = service.getKeySet(Arrays.asList(device.getGraph().getHighLevelVolBundle().getAsyncMirrorGroupMember()));
		// A known id is queried alone; e.g. keys {k1, k2} and id k2 send the singleton list [k2]
		// to the service and return its first entry.
		if (amgMemberKeys.contains(id)) {
			List<AsyncMirrorRepositoryUtilization> result = service.getMirrorRepositoryUtilization(Collections.singletonList(id));
			// An empty result for a known key is also reported as objectNotFound, the same as an
			// unknown id.
			if (result.isEmpty()) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
			}
			AsyncMirrorRepositoryUtilization ret = result.get(0);
			return mkResponseAsStream(ret).build();
		}
		// Reached only when the id is not among the derived member keys.
		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
	}
	
}
