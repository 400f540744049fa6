/*
 * Serves a storage system's object graph (an ObjectBundle) over REST, either whole or filtered by
 * an XPath query that Commons JXPath evaluates against the bundle's properties. Each resource
 * instance resolves its device in the constructor and fixes a status code from whether the device
 * reports its object graph as current. Both GET handlers read the graph from that device. Only the
 * filtered query applies the stored status code; the full-graph handler always answers with OK.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.symbol.ObjectBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.jxpath.FunctionLibrary;
import org.apache.commons.jxpath.JXPathContext;

@Api(value = "Storage-Systems")
@V2
@V3
@Path("storage-systems/{system-id}/graph/")
public class ObjectGraphImpl extends ArrayDataHandlers {
    /**
     * Resolved once per resource instance in the constructor and read by both handlers.
     */
    private StorageDevice device;
    /**
     * 200 when the device says its object graph is current, otherwise 203, which signals possibly
     * stale data; selectGraphElements uses it and getData does not.
     */
    private int returnCode;

    public ObjectGraphImpl(@Context HttpServletRequest request,
                           @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWWN){
        this.request = request;
        // Resolves the path value as an id or WWN; the status code below is derived from this
        // device's status, so the lookup must come first.
        device = getDeviceOrThrowException(arrayIdOrWWN);
        returnCode = device.getStatus().isObjectGraphCurrent() ? 200 : 203;
    }

    @GET
    @ApiOperation(value = "Retrieve the ObjectGraph, which contains all configuration details for the storage-system.", response = ObjectBundle.class,
            nickname = "get-ObjectGraph", notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response getData() throws Exception{
        // Built on Response.ok(), so the full graph goes out as 200 even when returnCode is 203.
        return mkResponseAsStream(device.getGraph(), Response.ok()).build();
    }

    @GET
    @ApiOperation(value = "Retrieve one or more elements from the ObjectGraph using an XPath expression.", notes = "This method is used to query the ObjectGraph for one or more elements. <br/> " +
            "<b>Examples:</b> <br/> " +
            "<ul><li>Retrieve the list of drives: /drive </li> "+
            "<li>Locate all instances of an attribute called \"id\": //id </li> "+
            "<li>Find a thinVolume with an id of \"1\": /highLevelVolBundle/thinVolume[id=\"1\"]</li>" +
            "<li>Find all thin volumes and volumes inefficiently: //volume | //thinVolume</li>" +
            "<li>Get the NSVRAM version from saData: /sa/saData/nvsramVersion</li></ul>" +
            "<b>References: </b> http://www.w3schools.com/xml/xpath_intro.asp",
            nickname = "get-FilteredObjectGraph",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Successful", response = Object.class, responseContainer = "List"),
                            @ApiResponse(code = 203, message = "StorageDevice could not be contacted, this is the most recent data we have.", response = Object.class, responseContainer = "List"),
                            @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice is offline with no cached data")})
    @Path("xpath-filter")
    @SuppressFBWarnings(value = {"XPATH_INJECTION"}, justification = "07/05/18:Intentional:jdoe")
    public Response selectGraphElements(@QueryParam("query") @Nullable String query) throws Exception{
        ObjectBundle graph = device.getGraph();
        // A missing graph and a null or empty query raise the same deviceOffline exception, so a
        // request without a query gets the offline error even from an online device.
        if(graph == null || query == null || query.isEmpty()){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);
        }

        // The context is rooted at the bundle, so a query such as /drive selects the bundle's
        // drive property and //id searches every nested object.
        JXPathContext ctx = JXPathContext.newContext(graph);
        // In lenient mode JXPath returns no match instead of throwing when a path does not
        // resolve, so unknown names yield an empty list.
        ctx.setLenient(true);
        // Installs an empty FunctionLibrary, so no extension function sets are registered for the
        // query.
        ctx.setFunctions(new FunctionLibrary());

        // Collects the value of every node the query matches; for example, //volume | //thinVolume
        // returns both kinds in one list.
        List result = ctx.selectNodes(query);
        // Copies the matches into a new list and turns a null result into an empty list, so the
        // body is always a JSON array.
        List ret = (result != null) ? Lists.newArrayList(result) : Collections.emptyList();

        // Uses returnCode, so cached graph data is still returned but marked 203.
        return mkResponseAsStream(ret, Response.status(returnCode)).build();
    }
}
