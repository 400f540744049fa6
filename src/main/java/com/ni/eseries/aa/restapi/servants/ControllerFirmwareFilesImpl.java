/*
 * Serves read-only REST endpoints describing firmware packages known to the
 * FirmwareManagementService singleton. One endpoint lists the metadata of every package, and the
 * other returns the metadata of one package by filename. Lookup by name first tries the file as a
 * controller firmware package and, if that throws, falls back to reading it as an NVSRAM package.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.internal.ControllerFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.NvsramPackage;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CFWPackageMetadata;
import com.ni.eseries.aa.restapi.beans.FirmwarePackageMetadata;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Api(value = "Firmware")
@Path("firmware/cfw-files/")
public class ControllerFirmwareFilesImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(ControllerFirmwareFilesImpl.class);

    /**
     * Taken from the service singleton when the instance is built, and used by the listing path.
     */
    private FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();

    public ControllerFirmwareFilesImpl() throws SanModelException {
    }

    /**
     * Maps each package to its metadata in the same order, with the list presized to the package
     * count.
     */
    public List<FirmwarePackageMetadata> getData() throws Exception {
        List<FirmwarePackage> packages = firmwareManagementService.getFirmwareFiles();
        List<FirmwarePackageMetadata> ret = new ArrayList<>(packages.size());
        for (FirmwarePackage pkg : packages) {
            ret.add(pkg.getPackageMetadata());
        }
        return ret;
    }

    @GET
    @ApiOperation(value = "Get the list of firmware files", response = CFWPackageMetadata.class, responseContainer = "List", nickname = "get-AllFirmwareFiles", notes = "", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})})
    public Response getFirmwareFiles() throws Exception {
        List<FirmwarePackageMetadata> data = getData();
        // A null list yields objectNotFound; an empty list is returned as an empty response.
        if (data == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(data, Response.ok()).build();
    }

    @Nonnull
    public FirmwarePackageMetadata getData(@Nullable String filename) throws SanModelException {
        FirmwarePackageMetadata firmwarePackageMetadata;

        FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();
        try {
            ControllerFirmwarePackage controllerFirmwarePackage = firmwareManagementService.getCfwFile(filename);
            firmwarePackageMetadata = controllerFirmwarePackage.getPackageMetadata();
        } catch (SanModelException e) {
            LOG.warn("Hit exception getting the cfw file", e);

            NvsramPackage nvsramPackage = firmwareManagementService.getNvsramFile(filename);
            firmwarePackageMetadata = nvsramPackage.getPackageMetadata();
        }

        return firmwarePackageMetadata;
    }

    @GET
    @Path("{filename}")
    @ApiOperation(value = "Get a specific firmware file", response = CFWPackageMetadata.class, nickname = "get-FirmwareFile", notes = "", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})})
    public Response getFirmwareFileByPath(@PathParam("filename") String filename) throws Exception {
        // No handling here, so an exception from the fallback NVSRAM lookup reaches the caller
        // unchanged.
        FirmwarePackageMetadata firmwarePackageMetadata = getData(filename);
        return mkResponseAsStream(firmwarePackageMetadata, Response.ok()).build();
    }
}
