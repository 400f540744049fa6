/*
 * Serves GET on a storage system's failures. It fetches the recovery failure list from the array
 * over an FTClient and turns each entry into a FailureData, with a handler chosen per failure type
 * filling in the object type, reference and data. Debug entries held by the FailureManager
 * singleton are appended after the array's own entries. A type without a usable handler falls back
 * to a plain BaseFailureHandler, so one unconfigured type never drops the whole list.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;
import com.ni.eseries.aa.devicemgt.failures.FailureManager;
import com.ni.eseries.aa.devicemgt.failures.FailureTypeHandlersManager;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.restapi.beans.FailureData;

import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.FailureTypeList;
import devmgr.api.symbol.RecoveryFailureType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The failures (recovery guru entries) currently active on a storage system. Each entry is
 * described by the handler the TypeHandlers bundle names for its failure type.
 */
@V2
@Api(value = "Diagnostics")
@Path("storage-systems/{system-id}/failures")
@Produces({"application/json"})
public class FailureImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(FailureImpl.class);

    // One manager per resource instance; getHandler asks it for the handler of each entry's type.
    private final FailureTypeHandlersManager handlers = new FailureTypeHandlersManager();

    @GET
    @ApiOperation(value = "Get the list of failures active on the storage-system",
            response = FailureData.class,
            responseContainer = "List",
            nickname = "get-FailureList",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    public List<FailureData> getFailures(
            @ApiParam(value = "The id of the storage-system", required = true)
            @PathParam("system-id") String systemId) throws Exception {
        // Resolves the system id first; getDeviceOrThrowException throws for an id it cannot
        // resolve, so no array call is made then.
        StorageDevice device = getDeviceOrThrowException(systemId);
        List<FailureData> ret = new ArrayList<>();

        FailureTypeList list;
        // The client comes from the device's connection pool and is closed by try-with-resources
        // as soon as the list is read. It is not held while the entries are converted.
        try (FTClient client = device.getConPool().getFTClient()) {
            list = client.call("getRecoveryFailureList", null);
        }
        // A null list or a null entry array adds no array entries, but the debug entries below are
        // still added.
        if (list != null && list.getFailureList() != null) {
            for (FailureTypeEntry entry : list.getFailureList()) {
                // The type, reference, data and extra data of an entry all come from the one
                // handler looked up for its type, each given the device and the raw entry.
                BaseFailureHandler handler = getHandler(entry.getRecFailureType());
                FailureData data = new FailureData();
                data.setFailureType(entry.getRecFailureType());
                data.setObjectType(handler.getObjectType());
                data.setObjectRef(handler.getObjectRef(device, entry));
                data.setObjectData(handler.getData(device, entry));
                data.setExtraData(handler.getExtraData(device, entry));
                ret.add(data);
            }
        }

        // Debug entries ("failureType" or "failureType:extra") are injected over JMX for testing.
        for (String debugEntry : FailureManager.getInstance().getDebugFailureEntries()) {
            // The limit of 2 keeps any further colons in the extra part: "X:a:b" gives type "X"
            // and test data "a:b". "X" alone passes null to getTestData.
            String[] parts = debugEntry.split(":", 2);
            try {
                // valueOf throws IllegalArgumentException for a name that is not a
                // RecoveryFailureType constant. The catch turns that into a warning, so the other
                // entries are still returned.
                RecoveryFailureType type = RecoveryFailureType.valueOf(parts[0]);
                BaseFailureHandler handler = getHandler(type);
                FailureData data = new FailureData();
                data.setFailureType(type);
                data.setObjectType(handler.getObjectType());
                // A debug entry has no array object behind it, so the device id is used as its
                // reference and no extra data is set.
                data.setObjectRef(device.getId());
                data.setObjectData(handler.getTestData(parts.length > 1 ? parts[1] : null));
                ret.add(data);
            } catch (IllegalArgumentException e) {
                LOG.warn("Ignoring debug failure entry {} with an unknown failure type.", debugEntry);
            }
        }
        return ret;
    }

    /**
     * The handler named for the type, or the default handler when the bundle names none or the
     * named class cannot be made.
     */
    private BaseFailureHandler getHandler(RecoveryFailureType type) {
        BaseFailureHandler handler = null;
        try {
            // A type missing from the handler bundle surfaces as MissingResourceException, which
            // is logged at debug level only.
            handler = handlers.getTypeHandler(type);
        } catch (MissingResourceException e) {
            LOG.debug("No failure handler configured for {}.", type);
        }
        // A null handler, whether returned by the manager or left by the caught exception, becomes
        // a new default handler, so callers never get null.
        return handler != null ? handler : new BaseFailureHandler();
    }
}
