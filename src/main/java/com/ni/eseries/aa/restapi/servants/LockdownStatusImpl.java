/*
 * Reports whether a storage system is locked down, along with its label and, when locked, the kind
 * of lockdown. The GET handler delegates to getStatus. getStatus resolves the device, reads the
 * storage-array data from the cached object graph or, when there is none, straight from the array
 * over an FT client. It then uses the device's status to decide whether to ask the array for its
 * recovery-failure list and classify the lockdown. Every failure inside that exchange is logged
 * and rethrown wrapped.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.LockdownStatusResponse;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.FailureTypeList;
import devmgr.api.symbol.LockdownCause;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.RecoveryFailureType;
import devmgr.api.symbol.SAData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.apache.activemq.util.WrappedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation for the check on lockdown status API.
 */
@V2
@Api(value = "Storage-Systems",
        description = "Retrieve information about the storage system lockdown status")
@Path("storage-systems/")
@Produces("application/json")
public class LockdownStatusImpl extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(LockdownStatusImpl.class);

    @GET
    @ApiOperation(value = "Retrieve information about the storage system lockdown status.",
            response = LockdownStatusResponse.class, nickname = "get-LockdownStatusResponse",
            notes = "",
            extensions = @Extension(
                    properties = @ExtensionProperty(name = "x-mode",
                            value = "both")))
    @Path("/{system-id}/lockdownstatus")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "Storage device not found"),
            @ApiResponse(code = 422, message = "System-id invalid, unable to process") })
    public LockdownStatusResponse handleGet(
            final @DefaultValue("1") @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // The path segment is used as the id; the declared default of "1" matches the id that
        // embedded mode always uses.
        return getStatus(arrayIdOrWwn);
    }

    /**
     * Retrieves information about the storage device lockdown status.
     * 
     * @param arrayIdOrWwn the storage device's id
     * @return the lockdown status
     * @throws Exception
     */
    public LockdownStatusResponse getStatus(String arrayIdOrWwn) throws Exception {
        // The response starts out unpopulated, and the steps below fill only the fields that
        // apply.
        LockdownStatusResponse statusResponse = new LockdownStatusResponse();
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();

        // A null or empty id is rejected even in embedded mode, where the id is otherwise ignored.
        if (arrayIdOrWwn == null || arrayIdOrWwn.isEmpty()) {
            throw new InvalidParameterException(arrayIdOrWwn);
        }
        StorageDevice device;
        // In embedded mode device "1" is always used, so any non-empty id is accepted there.
        if (deviceManager.isEmbedded()) {
            device = deviceManager.getDevice("1");
        } else {
            device = deviceManager.getDevice(arrayIdOrWwn);
        }
        if (device == null) {
            // Raised before any connection is opened, so a missing device never reaches the FT
            // client.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // try-with-resources closes the FT client on every exit, including when the catch below
        // rethrows.
        try (FTClient ftClient = device.getConPool().getFTClient()) {
            ObjectBundle graph;
            SAData saData;
            graph = device.getGraph();
            // Only this branch can mark the device as locked down, and it does so from freshly
            // fetched array data; the cached-graph branch leaves the device's lockdown flag as it
            // was.
            if (graph == null) {
                // no object graph yet, so ask the array directly
                saData = (SAData) ftClient.call("getSAData", null);
                if (saData != null) {
                    if (StorageDevice.isStorageLockdown(saData)) {
                        device.setLockdownStatus(true);
                    }
                    statusResponse.storageSystemLabel = saData.getStorageArrayLabel();
                }
            } else {
                saData = graph.getSa().getSaData();
                if (saData != null) {
                    statusResponse.storageSystemLabel = saData.getStorageArrayLabel();
                }
            }
            // The device status, possibly just updated above, decides whether any lockdown details
            // are gathered; when the status is not lockDown the response keeps only the label.
            if (device.getStatus().equals(StorageSystemStatus.lockDown)) {
                statusResponse.isLockdown = true;
                LockdownCause lockdownCause = StorageDevice.getLockdownCause(saData);
                FailureTypeList list =
                        (FailureTypeList) ftClient.call("getRecoveryFailureList", null);
                // Any PI-error lockdown or PI service-mode entry, or a cause of t10PiLockdown,
                // reports t10PiLockdown. For example, a list containing piErrorServiceMode gives
                // t10PiLockdown even if the cause says otherwise.
                for (FailureTypeEntry failureEntry : list.getFailureList()) {
                    RecoveryFailureType recoveryFailureType = failureEntry.getRecFailureType();
                    if (RecoveryFailureType.piErrorLockdown.equals(recoveryFailureType)
                            || RecoveryFailureType.piErrorServiceMode.equals(recoveryFailureType)
                            || lockdownCause == LockdownCause.t10PiLockdown) {
                        statusResponse.lockdownType = LockdownCause.t10PiLockdown.name();
                    }
                }
                // When no entry matched, the lockdown type is still empty and the array's own
                // lockdown cause name is used instead.
                if (statusResponse.lockdownType.isEmpty()) {
                    statusResponse.lockdownType = lockdownCause.name();
                }
            }
        } catch (Exception e) {
            // Errors from the graph, the FT calls or the classification all surface to the caller
            // as WrappedException, with the original as its cause.
            LOG.warn("Exception during lockDown type determination", e);
            throw new WrappedException(e);
        }

        return statusResponse;
    }
}
