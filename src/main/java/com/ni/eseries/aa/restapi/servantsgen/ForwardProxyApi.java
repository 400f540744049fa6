/*
 * Exposes a JAX-RS resource under /storage-systems that accepts DELETE, GET, OPTIONS and POST
 * requests on /{system-id}/forward/{path} and hands each one to a ForwardProxyApiService obtained
 * from ForwardProxyApiServiceFactory. All four resource methods work the same way: the runtime
 * binds the storage-system id, the rest of the path and the controller query parameter, and the
 * method passes them to the matching delegate method together with the injected servlet request,
 * headers and URI information. Nothing here validates, forwards or maps errors, so the delegate's
 * Response, or its NotFoundException, goes straight back to the runtime. The Swagger annotations
 * only document the operations and do not change how requests are matched or handled.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.restapi.servantsgen.factories.ForwardProxyApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The class-level path prefixes every method template below, so a request for
 * /storage-systems/10/forward/devmgr/utils/about, relative to the application root, reaches this
 * class.
 */
@V2
@Path("/storage-systems")
@Api(description = "the storage-systems API")
public class ForwardProxyApi  {

	private final ForwardProxyApiService delegate = ForwardProxyApiServiceFactory.getStorageSystemsApi();

	/**
	 * Injected by the runtime for the current request; no method declares an entity parameter, so
	 * within this class a forwarded request body is reachable only through this object.
	 */
	@Context private HttpServletRequest httpServletRequest;
	/**
	 * Headers of the incoming request as JAX-RS parsed them, handed to the delegate alongside the
	 * raw servlet request.
	 */
	@Context private HttpHeaders httpHeaders;
	/**
	 * Holds the matched request URI, including query parameters other than controller, which no
	 * method binds, so those parameters reach the delegate only through this object.
	 */
	@Context private UriInfo uriInfo;

	/**
	 * The {path : .+} template takes everything after /forward/, slashes included, so
	 * /storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes binds systemId "10" and path
	 * "devmgr/v2/storage-systems/1/volumes" with no leading slash; a plain {path} would stop at
	 * the first slash and multi-segment paths would not match. All four methods repeat this
	 * template, so a change to one must be copied to the others.
	 */
	@DELETE
	@Path("/{system-id}/forward/{path : .+}")
	@Consumes({ "*/*" })
	@Produces({ "*/*" })
	@ApiOperation(value = "Forwards a REST DELETE call to a storage system",
			notes = "Provides a reverse proxy mechanism by which clients can send REST API DELETE calls to storage systems which support an embedded webserver. This allows access to embedded functionality not currently support by the proxy. <br> Mode: Proxy only.",
			response = void.class,
			authorizations = { @Authorization(value = "basicAuth") },
			tags={ "REST Forwarding", })
	@ApiResponses(value = {
			@ApiResponse(code = 499,
			message = "Storage system does not support embedded webserver",
			response = void.class) })
	public Response forwardDelete(@ApiParam(value = "identifier of storage-system",required=true ) @PathParam("system-id") String systemId,
			@ApiParam(value = "path to be used in forwarded request. This path is treated as an absolute path on the embedded webserver. For example, to access `/devmgr/utils/about` on a storage system with an ID of 10, the path parameter should be `devmgr/utils/about`. The full URL for the request would be `/devmgr/v2/storage-systems/10/forward/devmgr/utils/about`. For another example, to access `/devmgr/v2/storage-systems/1/volumes` on a storage array with an ID of 10 the full path would be `/devmgr/v2/storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes` ***Note***: Accessing paths on the embedded webserver under storage-systems requires using an ID of 1 for storage arrays running 8.41 or earlier software. For storage arrays running 8.42 or later, any non-empty ID may be used that is less than 64 characters long.",required=true ) @PathParam("path") String path,
			@ApiParam(value = "identifier of controller",
					allowableValues="a, b, auto", defaultValue="auto" )@DefaultValue("auto") @QueryParam("controller")  String controller)
					throws NotFoundException {
		// When the controller query parameter is absent, @DefaultValue supplies "auto";
		// allowableValues is documentation only, so ?controller=c reaches the delegate as "c" and
		// any check has to happen there.
		return delegate.forwardDelete(systemId, path, controller, httpHeaders, httpServletRequest, uriInfo);
	}

	/**
	 * Forward a GET request to a storage system @see
	 * {@link com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApiService#forwardGet}
	 *
	 * @param systemId
	 *            identifier of storage-system
	 * @param path
	 *            path to be used in forwarded request. This path is treated as
	 *            an absolute path on the embedded webserver. For example, to
	 *            access /devmgr/utils/about on a storage system with an ID of
	 *            10, the path parameter should be devmgr/utils/about. The full
	 *            URL for the request would be
	 *            /devmgr/v2/storage-systems/10/forward/devmgr/utils/about. For
	 *            another example, to access /devmgr/v2/storage-systems/1/volumes
	 *            on a storage array with an ID of 10 the full path would be
	 *            /devmgr/v2/storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes
	 *            ***Note***: Accessing paths on the embedded webserver under
	 *            storage-systems requires using an ID of 1 for storage arrays
	 *            running 8.41 or earlier software. For storage arrays running
	 *            8.42 or later, any non-empty ID may be used that is less than
	 *            64 characters long.
	 * @param controller
	 *            identifier of controller.
	 * @return the response produced by the delegate
	 * @throws NotFoundException
	 *            if the delegate reports the target as not found
	 */
	@GET
	@Path("/{system-id}/forward/{path : .+}")
	@Produces({ "*/*" })
	@ApiOperation(value = "Forwards a REST GET call to a storage system",
			notes = "Provides a reverse proxy mechanism by which clients can send REST API GET calls to storage systems which support an embedded webserver. This allows access to embedded functionality not currently support by the proxy. <br> Mode: Proxy only.",
			response = void.class,
			authorizations = { @Authorization(value = "basicAuth") }, tags={ "REST Forwarding", })
	@ApiResponses(value = { @ApiResponse(code = 499, message = "Storage system does not support embedded webserver", response = void.class) })
	public Response forwardGet(
			@ApiParam(value = "identifier of storage-system",required=true )
				@PathParam("system-id") String systemId,
			@ApiParam(value = "path to be used in forwarded request. This path is treated as an absolute path on the embedded webserver. For example, to access `/devmgr/utils/about` on a storage system with an ID of 10, the path parameter should be `devmgr/utils/about`. The full URL for the request would be `/devmgr/v2/storage-systems/10/forward/devmgr/utils/about`. For another example, to access `/devmgr/v2/storage-systems/1/volumes` on a storage array with an ID of 10 the full path would be `/devmgr/v2/storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes` ***Note***: Accessing paths on the embedded webserver under storage-systems requires using an ID of 1 for storage arrays running 8.41 or earlier software. For storage arrays running 8.42 or later, any non-empty ID may be used that is less than 64 characters long.",required=true )
				@PathParam("path") String path,
			@ApiParam(value = "identifier of controller",
					allowableValues="a, b, auto", defaultValue="auto")
				@DefaultValue("auto") @QueryParam("controller") String controller)
			throws NotFoundException {
		// systemId, path and controller are all Strings, so swapping them would still compile; the
		// order must match the service's declaration by hand.
		return delegate.forwardGet(systemId, path, controller, httpHeaders, httpServletRequest, uriInfo);
	}

	@OPTIONS
	@Path("/{system-id}/forward/{path : .+}")
	@Consumes({ "*/*" })
	@Produces({ "*/*" })
	@ApiOperation(value = "Forwards a REST OPTIONS call to a storage system",
			notes = "Provides a reverse proxy mechanism by which clients can send REST API OPTIONS calls to storage systems which support an embedded webserver. This allows access to embedded functionality not currently support by the proxy. <br> Mode: Proxy only.",
			response = void.class,
			authorizations = { @Authorization(value = "basicAuth") }, tags={ "REST Forwarding", })
	@ApiResponses(value = {
			@ApiResponse(code = 499,
			message = "Storage system does not support embedded webserver",
			response = void.class) })
	public Response forwardOptions(
			@ApiParam(value = "identifier of storage-system",required=true )
				@PathParam("system-id") String systemId,
			@ApiParam(value = "path to be used in forwarded request. This path is treated as an absolute path on the embedded webserver. For example, to access `/devmgr/utils/about` on a storage system with an ID of 10, the path parameter should be `devmgr/utils/about`. The full URL for the request would be `/devmgr/v2/storage-systems/10/forward/devmgr/utils/about`. For another example, to access `/devmgr/v2/storage-systems/1/volumes` on a storage array with an ID of 10 the full path would be `/devmgr/v2/storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes` ***Note***: Accessing paths on the embedded webserver under storage-systems requires using an ID of 1 for storage arrays running 8.41 or earlier software. For storage arrays running 8.42 or later, any non-empty ID may be used that is less than 64 characters long.",required=true )
				@PathParam("path") String path,
			@ApiParam(value = "identifier of controller",
					allowableValues="a, b, auto", defaultValue="auto")
				@DefaultValue("auto") @QueryParam("controller") String controller)
			throws NotFoundException {
		// A NotFoundException from the delegate propagates unchanged; the HTTP status it becomes
		// is decided outside this class.
		return delegate.forwardOptions(systemId, path, controller, httpHeaders, httpServletRequest, uriInfo);
	}

	/**
	 * No entity parameter is declared, so JAX-RS does not read the body here and a POST body is
	 * left in httpServletRequest for the delegate.
	 */
	@POST
	@Path("/{system-id}/forward/{path : .+}")
	@Consumes({ "*/*" })
	@Produces({ "*/*" })
	@ApiOperation(value = "Forwards a REST POST call to a storage system",
			notes = "Provides a reverse proxy mechanism by which clients can send REST API POST calls to storage systems which support an embedded webserver. This allows access to embedded functionality not currently support by the proxy. <br> Mode: Proxy only.",
			response = void.class,
			authorizations = { @Authorization(value = "basicAuth") }, tags={ "REST Forwarding", })
	@ApiResponses(value = {
			@ApiResponse(code = 499,
			message = "Storage system does not support embedded webserver",
			response = void.class) })
	public Response forwardPost(
			@ApiParam(value = "identifier of storage-system",required=true )
				@PathParam("system-id") String systemId,
			@ApiParam(value = "path to be used in forwarded request. This path is treated as an absolute path on the embedded webserver. For example, to access `/devmgr/utils/about` on a storage system with an ID of 10, the path parameter should be `devmgr/utils/about`. The full URL for the request would be `/devmgr/v2/storage-systems/10/forward/devmgr/utils/about`. For another example, to access `/devmgr/v2/storage-systems/1/volumes` on a storage array with an ID of 10 the full path would be `/devmgr/v2/storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes` ***Note***: Accessing paths on the embedded webserver under storage-systems requires using an ID of 1 for storage arrays running 8.41 or earlier software. For storage arrays running 8.42 or later, any non-empty ID may be used that is less than 64 characters long.",required=true )
				@PathParam("path") String path,
			@ApiParam(value = "identifier of controller",
					allowableValues="a, b, auto", defaultValue="auto")
				@DefaultValue("auto") @QueryParam("controller") String controller)
			throws NotFoundException {
		// Nothing here sets a status, so the documented 499 code can only come from the Response
		// the delegate builds.
		return delegate.forwardPost(systemId, path, controller, httpHeaders, httpServletRequest, uriInfo);
	}
}
