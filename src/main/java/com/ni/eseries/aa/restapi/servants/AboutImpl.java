/*
 * Serves a GET on "about" that reports facts about the running web service: whether it runs
 * embedded or as a proxy, its build version, server id, which controller is currently managing,
 * whether SAML is enabled and when it started. handleGet only delegates to getData, which builds a
 * fresh AboutResponse on each call from the device manager factory, the SAML configuration factory
 * and InitServlet's static start-up values.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.Utils;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationService;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.beans.AboutResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Properties;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;

@Utils
@Api(value = "About", description = "Retrieve information about the running Webservice.")
@Path("about")
public class AboutImpl {

    @Inject @Context
    Logger debugLog;

    @Inject
    Properties props;

    /**
     * Used to retrieve a representation of the current system
     */
    @GET
    @ApiOperation(value = "Retrieve information about the running Webservice.",
            response = AboutResponse.class,
            nickname = "get-AboutResponse",
            notes = "",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")}))

    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })

    public AboutResponse handleGet() throws Exception {
        // Request handling adds nothing beyond getData, so the response is exactly what getData
        // assembles.
        return getData();

    }


    public AboutResponse getData() {
        AboutResponse ret = new AboutResponse();

        DeviceManagerFactory instance = DeviceManagerFactory.getInstance();
        // Proxy mode is reported as the inverse of the device manager being embedded.
        ret.runningAsProxy = !instance.getDeviceManager().isEmbedded();

        String implementationVersion;
        try {
            // Package.getImplementationVersion reads the Implementation-Version entry of the jar
            // manifest and yields null when none is available, which maps to "dev-2"; any
            // Throwable during the lookup maps to "dev" instead.
            String tmp = getClass().getPackage().getImplementationVersion();
            implementationVersion = tmp == null ? "dev-2" : tmp;
        } catch (Throwable t) {
            implementationVersion = "dev";
        }
        ret.version = implementationVersion;
        ret.systemId = InitServlet.getServerUUID();

        Optional<ManagedPath.ControllerAlias> path = instance.getDeviceManager().getCurrentManager();
        if(path.isPresent()) {
            // Alias a reports position 1 and every other alias reports 2; when no current manager
            // is present, controllerPosition keeps the default of a new AboutResponse.
            ret.controllerPosition = (path.get()== ManagedPath.ControllerAlias.a ) ? 1 : 2;
        }

        final SamlConfigurationService samlService = SamlConfigurationFactory.getService();
        // With no SAML service available, samlEnabled keeps its default rather than failing the
        // request.
        if(samlService != null) {
            ret.samlEnabled = samlService.isEnabled();
        }

        // The stored start timestamp is scaled down by a factor of 1000 before being reported.
        ret.startTimestamp = InitServlet.getStartTimestamp()/1000;
        return ret;
    }


}
