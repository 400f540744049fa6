/*
 * Hidden internal endpoint that answers a POST to restart by logging the request and then ending
 * the JVM with exit status 1.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.Authorization;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;

@V2
@Api(hidden = true, authorizations = {
   @Authorization("internal")
})
@Path("restart")
@SuppressFBWarnings(value = "DM_EXIT", justification = "03/29/16:Intentional:devuser")
public class RestartImpl {

    @Inject @Context
    Logger debugLog;

    @POST
    @Produces("application/json")
    public void restart() {
        // Any Throwable from logging is swallowed, including a missing injected logger, so the
        // exit below still runs.
        try {
            debugLog.info("Recieved a restart");
        } catch (Throwable ignored) {
        }

        // Stops the whole JVM, not only this resource, and the method never returns normally.
        System.exit(1);
    }
}
