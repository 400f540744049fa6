/*
 * Wraps the server settings that apply to the whole Web Services instance. The constructor starts
 * with a new ServerSettings, so getServerSettings returns non-null unless setServerSettings was
 * given null.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.settings.ServerSettings;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Wrapper for settings storage.
 */
@ApiModel(
    description = "Settings that apply to the entire Web Services instance.")
public class Settings {
    @ApiModelProperty(
        value = "Server settings.")
    private ServerSettings serverSettings;

    public Settings() {
        serverSettings = new ServerSettings();
    }

    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    public void setServerSettings(
        final ServerSettings serverSettings) {
        this.serverSettings = serverSettings;
    }
}
