/*
 * Answers GET on the buildinfo path with a new BuildInfoResponse whose components field holds the
 * component list from the BuildInfo singleton. handleGet only delegates to the public getData, so
 * the same response can also be built by calling getData directly.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.Utils;
import com.ni.eseries.aa.restapi.BuildInfo;
import com.ni.eseries.aa.restapi.beans.BuildInfoResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Utils @Api(value = "BuildInfo",
    description = "Retrieve web server component build information.",
    authorizations = {@Authorization(value = "internal")})
@Path("buildinfo")
public class BuildInfoImpl {
    
    @GET
    @ApiOperation(
        value = "Retrieve web server component build information.",
        response = BuildInfoResponse.class,
        authorizations = {@Authorization(value = "internal")},
        nickname = "get-WebServerBuildInformation",
        notes = "",
        extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
        )
    public BuildInfoResponse handleGet() {
        return getData();
    }

    public BuildInfoResponse getData() {
        BuildInfoResponse response = new BuildInfoResponse();

        // The components are read from BuildInfo on every call and nothing is cached here, so each
        // request sees whatever the singleton holds at that moment.
        response.components = BuildInfo.getInstance().getComponents();

        return response;
    }

}
