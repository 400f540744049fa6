package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.asup.AutoSupportService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportAsyncResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigRequest;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportRequest;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportStatusResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.annotation.Nonnull;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
* Implements APIs with functionality related to AutoSupport.
*
*/
@V3
@V2
@Api(value = "AutoSupport")
@Path("auto-support")
public class AutoSupportImpl extends ArrayDataHandlers {
	
	/**
	 * Trigger Auto Support Bundle.
	 *
	 * @param uriInfo url information
	 * @param request json request.
	 * @return response auto support async response in form of JSON string
	 * @throws com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException thrown on failure.
	 */
	@POST
	@ApiOperation(value = "Triggers a Web Services AutoSupport bundle", notes = "Allows a user to trigger "
			+ "a Web Services AutoSupport bundle asynchronously and retrieve the bundle locally "
			+ "or dispatch the bundle to the AutoSupport backend server. This operation will create a "
			+ "job that can then be used to query status of the bundle request. "
			+ "The AutoSupport feature must be enabled to dispatch bundles "
			+ "to the AutoSupport backend server.",	response = AutoSupportAsyncResponse.class,
	extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }),
	nickname = "post-triggerAutoSupportBundle")
	@ApiResponses({ @ApiResponse(code = 422, message = "Retrieve current AutoSupport "
			+ "configuration failed or SMTP configuration is invalid.") })

	public Response triggerAutoSupportBundle(@Context UriInfo uriInfo, @Nonnull AutoSupportRequest request) throws SanModelException {
		// Validation comes first, so the bundle is only triggered once this call has returned
		// normally.
		validateParameter(request);

		// Only this endpoint builds its service from the request URI. The other endpoints use the
		// no-argument constructor.
		final AutoSupportService service = new AutoSupportService(uriInfo);
		// The operation notes describe this as asynchronous. The response identifies a job whose
		// progress is read later through GET /jobs or GET /jobs/{id}.
		AutoSupportAsyncResponse response = service.triggerBundleCollection(request);
		
		// Each endpoint creates a fresh AutoSupportService, so this class keeps no state between
		// requests.
		return mkResponseAsStream(response).build();
	}

	/**
	 * Get status of all auto support bundle request.
	 *
	 * @return response auto support status response in form of JSON string
	 * @throws com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException thrown on failure.
	 */
	@GET
	@ApiOperation(value = "Gets the list of all Web Services AutoSupport bundle request jobs",
	notes = "Allows a user to retrieve the details of all Web Services AutoSupport request jobs.",
	response = AutoSupportStatusResponse.class,
	responseContainer = "List",
	extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }),
	nickname = "get-AutoSupportBundleStatuses")
	@ApiResponses({ @ApiResponse(code = 422, message = "Retrieve current AutoSupport configuration failed.") })
	@Path("/jobs")
	
	public Response getAutoSupportBundleStatuses() throws SanModelException {

		// Resolved as GET auto-support/jobs. No request body or parameters are needed to list
		// every bundle job.
		final AutoSupportService service = new AutoSupportService();
		// The list is passed through as returned and serialized as a JSON array.
		List<AutoSupportStatusResponse> response = service.getBundleStatuses();

		return mkResponseAsStream(response).build();
	}

	/**
	 * Get status of existing auto support bundle request.
	 *
	 * @param id the auto support json job id.
	 * @return response auto support status response in form of JSON string
	 * @throws com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException thrown on failure.
	 */
	@GET
	@ApiOperation(value = "Gets the Web Services AutoSupport bundle request job",
	notes = "Allows a user to retrieve the details of a given Web Services AutoSupport request job.",
	response = AutoSupportStatusResponse.class,
	extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }),
	nickname = "get-AutoSupportBundleStatus")
	@ApiResponses({ @ApiResponse(code = 404, message = "Id not found."),
		@ApiResponse(code = 422, message = "Retrieve current AutoSupport "
				+ "configuration failed.") })
	@Path("/jobs/{id}")

	public Response getAutoSupportSupportBundleStatus(@ApiParam(
			name = "id",
			value = "The AutoSupport job id.",
			required = true) @PathParam("id") @Nonnull String id) throws SanModelException {

		// The id comes straight from the path segment and is handed on unchanged. The documented
		// 404 applies when no job matches it.
		final AutoSupportService service = new AutoSupportService();
		// The only input is the path id; @Nonnull is an annotation only and is not checked in this
		// method.
		AutoSupportStatusResponse response = service.getBundleStatus(id);
		
		return mkResponseAsStream(response).build();
	}

	/**
	 * Gets the auto support configuration.
	 *
	 * @return response auto support config response in form of JSON string
	 * @throws com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException thrown on failure.
	 */
	@GET
	@ApiOperation(value = "Retrieves the current Web Services AutoSupport configuration",
	notes = "Allows a user to retrieve and view the current Web Services AutoSupport configuration.",
	response = AutoSupportConfigResponse.class,
	extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }),
	nickname = "get-AutoSupportConfiguration")
	@ApiResponses({ @ApiResponse(code = 422, message = "Retrieve current AutoSupport configuration failed.") })
	@Path("/configuration")

	public Response getAutoSupportConfiguration() throws SanModelException {

		// GET and POST share the /configuration path and are told apart only by HTTP method.
		final AutoSupportService service = new AutoSupportService();
		// Read-only, so unlike the update no request body is validated.
		AutoSupportConfigResponse response = service.getConfiguration();

		return mkResponseAsStream(response).build();
	}

	/**
	 * Update auto support configuration.
	 *
	 * @param request json request.
	 * @return response auto support config response in form of JSON string
	 * @throws com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException thrown on failure.
	 */
	@POST
	@ApiOperation(value = "Updates the Web Services AutoSupport configuration",
	notes = "Allows a user to modify the Web Services' AutoSupport configuration.",
	response = AutoSupportConfigResponse.class,
	extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }),
	nickname = "update-AutoSupportConfiguration")
	@ApiResponses({ @ApiResponse(code = 422, message = "Retrieve current AutoSupport configuration failed.") })
	@Path("/configuration")

	public Response updateAutoSupportConfiguration(@Nonnull AutoSupportConfigRequest request) throws SanModelException {
		// The body is checked before the service is built, so the update is only applied after
		// this call returns normally.
		validateParameter(request);

		final AutoSupportService service = new AutoSupportService();
		// The response carries the configuration as returned by the update, not the original
		// request.
		AutoSupportConfigResponse response = service.updateConfiguration(request);

		return mkResponseAsStream(response).build();
	}
	
}
