package com.ni.eseries.aa.restapi.servantsgen;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Contract behind ForwardProxyApi. Each method receives systemId, path and controller as extracted
 * from the URL, with controller already defaulted to "auto", plus the request context objects.
 * path is the text after forward/, for example devmgr/utils/about, and always has at least one
 * character.
 */
public abstract class ForwardProxyApiService {

	/**
	 * Forward a GET request to a storage system
	 *
	 * @param systemId identifier of storage-system
	 * @param path path to be used in forwarded request. This path is treated as an absolute path on the embedded webserver. For example, to access /devmgr/utils/about on a storage system with an ID of 10, the path parameter should be devmgr/utils/about. The full URL for the request would be /devmgr/v2/storage-systems/10/forward/devmgr/utils/about. For another example, to access /devmgr/v2/storage-systems/1/volumes on a storage array with an ID of 10 the full path would be /devmgr/v2/storage-systems/10/forward/devmgr/v2/storage-systems/1/volumes ***Note***: Accessing paths on the embedded webserver under storage-systems requires using an ID of 1 for storage arrays running 8.41 or earlier software. For storage arrays running 8.42 or later, any non-empty ID may be used that is less than 64 characters long.
	 * @param controller identifier of controller.
	 * @param httpHeaders headers of the incoming request
	 * @param httpServletRequest the incoming servlet request
	 * @param uriInfo URI information of the incoming request
	 * @return Response
	 * @throws NotFoundException if the target is not found
	 */
	public abstract Response forwardGet(String systemId, String path,
			String controller, HttpHeaders httpHeaders,
			HttpServletRequest httpServletRequest, UriInfo uriInfo)
			throws NotFoundException;

	/**
	 * @see {@link com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApiService#forwardGet}
	 */
	public abstract Response forwardDelete(String systemId, String path,
			String controller, HttpHeaders httpHeaders,
			HttpServletRequest httpServletRequest, UriInfo uriInfo)
			throws NotFoundException;

	/**
	 * @see {@link com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApiService#forwardGet}
	 */
	public abstract Response forwardOptions(String systemId, String path,
			String controller, HttpHeaders httpHeaders,
			HttpServletRequest httpServletRequest, UriInfo uriInfo)
			throws NotFoundException;

	/**
	 * @see {@link com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApiService#forwardGet}
	 */
	public abstract Response forwardPost(String systemId, String path,
			String controller, HttpHeaders httpHeaders,
			HttpServletRequest httpServletRequest, UriInfo uriInfo)
			throws NotFoundException;
}
