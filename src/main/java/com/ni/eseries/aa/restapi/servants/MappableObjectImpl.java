/*
 * Serves the volume-like objects of one storage system that can be mapped to hosts, as a single
 * list of MappableObject. getData() builds the list fresh from the device's object graph on every
 * call, in a fixed order: volumes, thin volumes, PiT views, the access volume, then legacy
 * snapshots. getData(String) scans that list by id or WWN, and the two GET endpoints stream either
 * the whole list or one match. The device is resolved once in the constructor, so every method
 * reads from that same device.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.model.LegacySnapshotEx;
import devmgr.api.model.MappableObject;
import devmgr.api.model.PitViewEx;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.symbol.ObjectBundle;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Volumes")
@Path("storage-systems/{system-id}/mappable-objects/")
public class MappableObjectImpl extends ArrayDataHandlers {

	/**
	 * Device chosen by the system-id path segment; all lookups read its current graph.
	 */
	private StorageDevice device;

	public MappableObjectImpl(@Context HttpServletRequest request, @ApiParam(name="system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	public List<MappableObject> getData() {
		ObjectBundle bundle = device.getGraph();
		VolumeEx[] volumes = bundle.getVolume();
		// The initial capacity counts only regular volumes; the list grows as the other kinds are
		// appended. For example, with 3 volumes and 2 thin volumes it starts at capacity 3 and
		// ends with at least 5 entries.
		List<MappableObject> mappableObjects = new ArrayList<MappableObject>(volumes != null ? volumes.length : 0);

		if (volumes != null) {
			for (VolumeEx v : volumes) {
				mappableObjects.add(v);
			}
		}
		ThinVolumeEx[] thinVolumes = bundle.getHighLevelVolBundle().getThinVolume();
		if (thinVolumes != null) {
			for (ThinVolumeEx v : thinVolumes) {
				mappableObjects.add(v);
			}
		}

		PitViewEx[] views = bundle.getHighLevelVolBundle().getPitView();
		if (views != null) {
			for (PitViewEx view : views) {
				mappableObjects.add(view);
			}
		}

		// The access volume is a single object rather than an array, so it adds at most one entry.
		AccessVolumeEx access = bundle.getSa().getAccessVolume();
		if (access != null) {
			mappableObjects.add(access);
		}

		LegacySnapshotEx[] snapshots = bundle.getHighLevelVolBundle().getSnapshotVol();
		if (snapshots != null) {
			for (LegacySnapshotEx snap : snapshots) {
				mappableObjects.add(snap);
			}
		}

		return mappableObjects;
	}

	public MappableObject getData(String id) {
		MappableObject mappableObject;
		MappableObject ret = null;
		// Rebuilds the full list on each lookup, so the result reflects the graph at call time
		// rather than a cached copy.
		List<MappableObject> mappableObjects = getData();
		for (Iterator<MappableObject> it = mappableObjects.iterator(); it.hasNext();) {
			mappableObject = it.next();
			// Either identifier matches. Because of the break, the first hit in collection order
			// wins, so a volume is found before a thin volume or snapshot with the same key.
			if (mappableObject.getId().equals(id) || mappableObject.getWwn().equals(id)) {
				ret = mappableObject;
				break;
			}
		}
		// This is null when nothing matches, and callers must handle that case.
		return ret;
	}

	@GET
	@ApiOperation(extensions = {
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") }) }, value = "Get a list of all mappable objects", notes = "Provides a simplified way to discover the type of mappable object from an id/reference.", response = MappableObject.class, responseContainer = "List", nickname = "get-AllMappableObjects")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	public Response getMappableObjects() throws  Exception {
		List<MappableObject> mappableObjects = getData();
		return mkResponseAsStream(mappableObjects).build();
	}


	@GET
	@ApiOperation(extensions = {
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") }) }, value = "Get a specific mappable object", response = MappableObject.class, nickname = "get-MappableObject", notes = "")
	@ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 404, message = "Mappable object not found", response = CallResponse.class),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	@Path("{id}")
	public Response getMappableObject(@PathParam("id") String id) throws Exception {
		MappableObject mappableObject = getData(id);
		// A missing object is raised as objectNotFound, which the ApiResponses document as a 404
		// for this path.
		if (mappableObject == null) {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		}
		return mkResponseAsStream(mappableObject).build();
	}
}
