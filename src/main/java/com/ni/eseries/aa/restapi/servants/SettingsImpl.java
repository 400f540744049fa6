/*
 * Exposes the server-wide settings of the Web Services instance through GET and POST, reading and
 * writing them via the shared settings service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.Settings;

import devmgr.api.model.settings.ServerSettings;
import devmgr.api.model.settings.SettingsConfiguration;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@V2
@V3
@Api(value = "Administration")
@Path("settings")
public class SettingsImpl {

    /**
     * Loads the whole settings configuration but returns only its server settings portion.
     */
    @GET
    @ApiOperation(value = "Retrieve settings that apply to the entire Web Services instance.",
            response = Settings.class, nickname = "get-Settings", extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponse(code = 422, message = "An error occurred retrieving settings.")
    @Produces("application/json")
    public Settings getSettings() throws Exception {
        SettingsConfiguration settingsConfiguration = SettingsServiceFactory.getService().loadConfiguration().get();
        Settings settings = new Settings();
        settings.setServerSettings(settingsConfiguration.getServerSettings());
        return settings;
    }

    @POST
    @ApiOperation(value = "Configure settings that apply to the entire Web Services instance.", nickname = "set-Settings",
            response = Settings.class, extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponse(code = 422, message = "An error occurred updating settings.")
    @Consumes("application/json")
    @Produces("application/json")
    public Settings setSettings(Settings settingsRequest) throws Exception {
        // Current settings are read first so the new ServerSettings is built from both the current
        // values and the requested ones. A request without server settings changes nothing.
        Settings settings = getSettings();
        if (settingsRequest.getServerSettings() != null) {
            ServerSettings serverSettings = new ServerSettings(settings.getServerSettings(), settingsRequest.getServerSettings());
            SettingsServiceFactory.getService().updateComponent(serverSettings, true, false);
        }
        // Settings are reloaded after the update so the response reflects what was stored, not the
        // request body.
        return getSettings();
    }
}
