/*
 * Handles a hidden, internal POST that stores one key/value pair in usersettings.properties under
 * the servlet working directory. It loads the existing file if present, sets the pair and rewrites
 * the whole file.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.beans.OverrideProperty;

import io.swagger.annotations.Api;
import io.swagger.annotations.Authorization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;

@V2
@Api(hidden = true, authorizations = @Authorization("internal"))
@Path("override")
public class OverrideSettingsImpl {

    @Inject
    @Context
    Logger debugLog;

    @POST
    @Produces({"application/json"})
    public void overrideSettings(OverrideProperty property) throws IOException {

        String workingDirectory = InitServlet.getWorkingDirectory();
        File settings = new File(workingDirectory, "usersettings.properties");
        Properties props = new Properties();

        if (settings.exists()) {
            try(FileInputStream in = new FileInputStream(settings)){
                props.load(in);
            } catch (Throwable th){}
        }

        // Replaces any earlier value for the same key; Properties rejects a null key or value with
        // NullPointerException.
        props.setProperty(property.key, property.value);

        // Rewrites the whole file from props, so every key loaded above is kept. An IOException
        // here reaches the caller.
        try(FileOutputStream out = new FileOutputStream(settings)){
            props.store(out, "");
        }
    }
}
