/*
 * REST resource for the LUN mappings of one storage system: it lists them, fetches one by ref,
 * creates, moves and deletes them. Create and move both run under the device's named write lock.
 * They also record the LUN they use in a static multimap keyed by target id. When no LUN is given,
 * that set of in-flight LUNs is passed to findFirstUnusedLun, and each reservation is dropped in a
 * finally block. After the lock is released, create polls the device graph until the new mapping
 * appears. Move reads the graph once, without a refresh. Lookups and deletes read the device's
 * cached object graph.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.HostManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.beans.VolumeMappingCreateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeMappingMoveRequest;

import devmgr.api.model.Identifiable;
import devmgr.api.symbol.Cluster;
import devmgr.api.symbol.Host;
import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.ObjectBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Volume mappings API implementation
 */
@V2
@V3
@Api("Volumes")
@Path("storage-systems/{system-id}/volume-mappings/")
public class VolumeMappingImpl extends ArrayDataHandlers {
	private static final Logger LOG = LoggerFactory.getLogger(VolumeMappingImpl.class);
	/**
	 * Name of the ReadWriteLock fetched from the device; create and move take its write lock,
	 * while reads and delete take no lock.
	 */
	private static final String MAPPING_LOCK_KEY = "VOLUME_MAPPING_LOCK";
	private static final String defaultHostGroupId = "0000000000000000000000000000000000000000";

	
	/**
	 * Resolved once in the constructor; every endpoint reads the graph and services through it.
	 */
	private StorageDevice device;
	
	public VolumeMappingImpl(@Context HttpServletRequest request, @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
		super();
		this.request = request;
		// The request is stored on the inherited field before the device is resolved from the
		// path's id or WWN.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	// LUNs reserved per target by requests that are still in progress
	private final static SetMultimap<String,Integer> INFLIGHT_LUNS = HashMultimap.create();
	/**
	 * Maps a random per-call UUID to the LUN that call reserved. Both maps are static, so they are
	 * shared by all instances and devices, and they are only touched inside
	 * synchronized(INFLIGHT_LUNS).
	 */
	private final static Map<String,Integer> CALL_TO_LUN_MAP = new HashMap<>();

	
	@GET
	@ApiOperation(
			value = "Retrieve the list of LunMappings",
			response = LUNMapping.class,
			responseContainer = "List",
			nickname = "get-AllLunMappings",
			notes = "",
			extensions = @Extension(
					properties=@ExtensionProperty(
							name = "x-mode",
							value = "both")))
	@ApiResponses(
			value={
					@ApiResponse(code = 404, message = "StorageDevice not found"),
					@ApiResponse(code = 424, message = "StorageDevice offline")
			})
	
	@Produces(MediaType.APPLICATION_JSON)
	public List<LUNMapping> getData() {
		// Reads the cached graph with no refresh, so a change made moments ago may not show yet.
		ObjectBundle graph = this.device.getGraph();
		LUNMapping[] ret = graph.getStoragePoolBundle().getLunMapping();
		return Arrays.asList(ret);
	}

    @GET
    @ApiOperation(
            value = "Retrieve a LunMapping",
            response = LUNMapping.class,
            nickname = "get-LunMapping",
            notes = "",
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode",
                            value = "both")))
    @ApiResponses(
            value = {
                    @ApiResponse(code = 404, message = "StorageDevice not found"),
                    @ApiResponse(code = 424, message = "StorageDevice offline")
            })
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}")
    public LUNMapping getData(@PathParam("id") String id) {
        // Linear scan by lunMappingRef; null is returned when nothing matches, and the create poll
        // treats that null as not yet visible.
        LUNMapping ret = null;
        List<LUNMapping> data = getData();
        for(LUNMapping x:data) {
            if( x.getLunMappingRef().equals(id) ) {
                ret = x;
                break;
            }
        }
        return ret;
    }

	@POST
	@ApiOperation(
			value = "Define a new LunMapping",
			response = LUNMapping.class,
			nickname = "new-LunMapping",
			notes = "A volume must be mapped to a host in order to make it accessible and usable. This endpoint allows you to map a volume to a host or hostGroup.<br><br>The Logical Unit Number (LUN), value is optional. If it is not specified, we will choose the next available value for the LUN.",
			extensions = @Extension(
					properties=@ExtensionProperty(
							name = "x-mode",
							value = "both")))
	@ApiResponses(
			value={
					@ApiResponse(code = 404, message = "StorageDevice not found"),
					@ApiResponse(code = 424, message = "StorageDevice offline")
			})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@SuppressFBWarnings(value="FORWARD_NULL", justification="07/20/18:Intentional:devuser")
	public LUNMapping addObject(VolumeMappingCreateRequest req) throws Exception{
		validateParameter(req);
		// Validation runs before the lock is taken, so rejected requests never wait on other
		// mapping changes.
		ReadWriteLock lock = device.getLockByName(MAPPING_LOCK_KEY);
		final String id;
		lock.writeLock().lock();
		try{
			id = addMapping(req);
		}finally{
			lock.writeLock().unlock();
		}
		// Polling runs after the lock is released, so repeated waits for the graph do not hold up
		// other mapping changes. When the id is not visible yet, a refresh is requested and an exception
		// is thrown so retry calls again. If addMapping returned null, no attempt can match.
		final LUNMapping mapping = CommonFunctions.retry(10, 500, TimeUnit.MILLISECONDS, r -> {
			// Each attempt re-reads the graph. On a miss it asks for a refresh, then throws
			// createdObjectNotFound even if that refresh worked, so the next attempt looks again.
			final LUNMapping lunMapping = this.getData(id);
			if ( lunMapping == null) {
				try {
					this.device.requestAndWaitForUpdate();
				} catch (Exception ex) {
					throw new UserVisibleException(ExceptionTypes.unableToRefreshGraph, ex);
				}
				throw new UserVisibleException(ExceptionTypes.createdObjectNotFound, null, id);
			}
			return lunMapping; 
		});
		LOG.info("Successfully created mapping for LUN={} on device={}", mapping.getLun(), device.getId());
		return mapping;
	}
	
	@POST
	@ApiOperation(
			value = "Move a LunMapping to a different host or host group",
			response = LUNMapping.class,
			nickname = "move-LunMapping",
			notes = "",
			extensions = @Extension(
					properties=@ExtensionProperty(
							name = "x-mode",
							value = "both")))
	@ApiResponses(
			value={
					@ApiResponse(code = 404, message = "StorageDevice not found"),
					@ApiResponse(code = 424, message = "StorageDevice offline")
			})
	@Path("{mappingId}/move")
	public Response addObject(@PathParam("mappingId") String mappingId, VolumeMappingMoveRequest req) throws Exception{
		validateParameter(req);
		
		HostManagementService service = this.device.getHostService();
		// Looked up in the cached graph; an unknown mapping id raises objectNotFound before any
		// lock is taken.
		Optional<LUNMapping> mapping = HostManagementService.findById(this.device.getGraph().getStoragePoolBundle().getLunMapping(), mappingId);
		if (!mapping.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}
		
		// A null target becomes defaultHostGroupId, which is accepted without lookup. Any other
		// target id is checked first against host refs and then against cluster refs.
		if(req.getTargetId() == null){
			req.setTargetId(defaultHostGroupId);
		}else if(!defaultHostGroupId.equals(req.getTargetId())){
			Optional<Host> host = HostManagementService.findById(this.device.getGraph().getStoragePoolBundle().getHost(), req.getTargetId());
			if (!host.isPresent()) {
				Optional<Cluster> hostGroup = HostManagementService.findById(this.device.getGraph().getStoragePoolBundle().getCluster(), req.getTargetId());
				if (!hostGroup.isPresent()) {
					SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, "HostGroup or Host", req.getTargetId());
				}
			}
		}
		
		// Lock first, then reservation: the monitor on INFLIGHT_LUNS is only held briefly inside
		// the write lock.
		ReadWriteLock lock = this.device.getLockByName(MAPPING_LOCK_KEY);

		lock.writeLock().lock();
		try{
			String callId = UUID.randomUUID().toString();
			int lun;
			synchronized (INFLIGHT_LUNS){
				// An explicit LUN is used as given. Otherwise findFirstUnusedLun gets the LUNs
				// that other in-flight calls reserved for the same target; for example, if LUN 3
				// is reserved for target T, then 3 is in the set passed for T.
				if(req.getLun() != null){
					lun = req.getLun();
				}else{
					Set<Integer> currentLuns = INFLIGHT_LUNS.get(req.getTargetId());
					lun = service.findFirstUnusedLun(req.getTargetId(), currentLuns);
				}
				// The reservation is recorded before the monitor is released, so another call
				// choosing a LUN for this target already sees it in the set.
				INFLIGHT_LUNS.put(req.getTargetId(), lun);
				CALL_TO_LUN_MAP.put(callId, lun);
			}
			
			try {
				service.moveLunMapping(mapping.get(), req.getTargetId(), lun);
			} finally {
				// The reservation is released in finally, so a failed move does not leave its LUN
				// reserved. remove(key, value) drops only this target/LUN pair. Because the
				// multimap is set-valued, a second put of the same pair adds nothing, and one
				// removal clears it.
				synchronized (INFLIGHT_LUNS){
					CALL_TO_LUN_MAP.remove(callId);
					INFLIGHT_LUNS.remove(req.getTargetId(), lun);
				}
			}
		}finally{
			lock.writeLock().unlock();
		}
		
		// Re-read after the lock is released and without a refresh; if the mapping is missing from
		// the graph, updatedObjectNotFound is raised.
		Optional<LUNMapping> updatedMapping = HostManagementService.findById(this.device.getGraph().getStoragePoolBundle().getLunMapping(), mappingId);
		if (!updatedMapping.isPresent()) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, mappingId);
		}
		return mkResponseAsStream(updatedMapping.get()).build();
	}
	
	/**
	 * Returns the lunMappingRef of the mapping it created, found in a refreshed graph, or null if
	 * no mapping matches. Must run under the caller's write lock.
	 */
	private String addMapping(VolumeMappingCreateRequest req) throws Exception{
		HostManagementService hostService = this.device.getHostService();
		
		Cluster[] hostGroups = this.device.getGraph().getStoragePoolBundle().getCluster();
		Host[] hosts = this.device.getGraph().getStoragePoolBundle().getHost();
		
		// The request is changed in place, so the later match on req.targetId uses the same value
		// as the call to addLunMapping.
		if(req.targetId == null){
			req.targetId = defaultHostGroupId;
		}

		// Hosts are checked before clusters. A host match maps to the host; otherwise a matching
		// cluster is used; otherwise defaultHostGroupId is passed through as is.
		Host h = null;
		for(Host host:hosts){
			if(host.getHostRef().equals(req.targetId)){
				h = host;
				break;
			}
		}
		
		String callId = UUID.randomUUID().toString();
		int lun;
		synchronized (INFLIGHT_LUNS){
			// The same reservation scheme as the move endpoint: a null LUN asks findFirstUnusedLun
			// while skipping LUNs that other calls hold for this target.
			if(req.lun == null){
				Set<Integer> currentLuns = INFLIGHT_LUNS.get(req.targetId);
				lun = hostService.findFirstUnusedLun(req.targetId, currentLuns);
			}else{
				lun = req.lun;
			}
			INFLIGHT_LUNS.put(req.targetId, lun);
			CALL_TO_LUN_MAP.put(callId, lun);
		}
		try{
			if(h != null){
				hostService.addLunMapping(h.getHostRef(), req.mappableObjectId, lun);
			}else{
				if(!defaultHostGroupId.equals(req.targetId)){
					Cluster hostG = null;
					for(Cluster c:hostGroups){
						if(c.getClusterRef().equals(req.targetId)){
							hostG = c;
							break;
						}
					}
					
					if(hostG != null){
						hostService.addLunMapping(hostG.getClusterRef(), req.mappableObjectId, lun);
					}else{
						// A target that matches neither a host nor a cluster, and is not
						// defaultHostGroupId, raises objectNotFound with the target id as the
						// cause message.
						SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, new Exception(req.targetId));
					}
				}else{
					hostService.addLunMapping(req.targetId, req.mappableObjectId, lun);
				}
			}
		}
		finally{
			synchronized (INFLIGHT_LUNS){
				// Removing by callId returns the LUN this call reserved. The pair is only removed
				// from INFLIGHT_LUNS when that LUN is found.
				Integer usedLun = CALL_TO_LUN_MAP.remove(callId);
				if(usedLun != null){
					INFLIGHT_LUNS.remove(req.targetId, usedLun);
				}
			}
		}
		
		String ret = null;
		try {
			// The graph is refreshed before the search so the mapping just added can be found; a
			// failed refresh becomes unableToRefreshGraph.
			this.device.requestAndWaitForUpdate();
		} catch (Exception ex) {
			throw new UserVisibleException(ExceptionTypes.unableToRefreshGraph, ex);
		}
		LUNMapping[] lunMappings = this.device.getGraph().getStoragePoolBundle().getLunMapping();
		for(LUNMapping m:lunMappings){
			// Matches on target ref, volume and LUN together. Example: target T, volume V and LUN
			// 5 match only a mapping whose mapRef is T, volumeRef is V and lun is 5. A host target
			// matches because its hostRef equals req.targetId.
			if(
					m.getMapRef().equals(req.targetId) && 
					m.getVolumeRef().equals(req.mappableObjectId) &&
					m.getLun() == lun
			){
				ret = m.getLunMappingRef();
				break;
			}
		}
		return ret;
	}
	
	@DELETE
	@ApiOperation(
		value = "Remove a LunMapping",
		nickname = "remove-LunMapping",
		notes = "",
		extensions = @Extension(
				properties=@ExtensionProperty(
						name = "x-mode",
						value = "both")))
	@ApiResponses(
			value={
					@ApiResponse(code = 204, message = "Removal was successful"),
					@ApiResponse(code = 404, message = "StorageDevice not found"),
					@ApiResponse(code = 424, message = "StorageDevice offline")
			})
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}")
	public void deleteObject(@PathParam("id") String id) throws Exception{
		// Deletes without the mapping lock. The id must match a lunMappingRef in the cached graph,
		// or a 404 is thrown before the host service is called.
		HostManagementService service = this.device.getHostService();
		LUNMapping[] luns = this.device.getGraph().getStoragePoolBundle().getLunMapping();
		String lunMappingRef = null;
		for(LUNMapping l:luns){
			if(l.getLunMappingRef().equals(id)){
				lunMappingRef = l.getLunMappingRef();
				break;
			}
		}
		if(lunMappingRef == null){
			throw new WebApplicationException(Response.Status.NOT_FOUND.getStatusCode());
		}
		service.deleteLunMapping(lunMappingRef);
	}
}
