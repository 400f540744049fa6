/*
 * Runs a controller shell command through the device's connection pool and returns its output as
 * text lines. The command and up to two arguments are joined into one string and sent as a
 * stateCapture call. A non-ok return code becomes an exception; otherwise the hex data is decoded
 * and split into lines.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ShellCmdRequest;
import com.ni.eseries.aa.restapi.beans.ShellCmdResponse;

import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithOpaqueData;
import devmgr.api.symbolutils.ByteUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;

@V2
@V3
@Api(hidden = true, value = "Shell", description = "Issue controller shell commands.", authorizations = @Authorization("internal"))
@Path("storage-systems/{system-id}/shell")
public class ControllerShellImpl extends ArrayDataHandlers {
	private final StorageDevice device;

	@Inject
	@Context
	Logger debugLog;

	public ControllerShellImpl(@Context HttpServletRequest request,
	                           @PathParam("system-id") String arrayIdOrWWN) {
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWWN, false);
	}

	@POST
	@ApiOperation(value = "Retrieve information about the running Webservice.", response = String.class, nickname = "get-ControllerShellWebServerInformation", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
	public ShellCmdResponse handleShellCmd(ShellCmdRequest request) throws Exception {
		// try-with-resources closes the client whether the call succeeds or throws.
		try (FTClient client = device.getConPool().getFTClient()) {
			// Null parts are skipped rather than left empty: command "a", arg0 null, arg1 "b"
			// gives "a,b", so arg1 takes arg0's position.
			String command = Joiner.on(',').skipNulls().join(request.getCommand(), request.getArg0(), request.getArg1());
			ReturnCodeWithOpaqueData result = (ReturnCodeWithOpaqueData) client.call("stateCapture", command);
			// Any code other than ok becomes a SanModelException built from that return code.
			if (result.getReturnCode() != ReturnCode.ok) {
				throw SanModelException.mkSymbolException(result.getReturnCode());
			}
			// The reply data arrives as a hex string and is decoded to bytes, then read as UTF-8.
			byte[] data = ByteUtils.hexStringToByteArray(result.getData());
			String rawResult = new String(data, Charsets.UTF_8);
			// Lines are trimmed before the empty check, so whitespace-only lines are dropped too:
			// "x\n  \n y " gives ["x", "y"].
			List<String> lineByLineResult = Splitter.on("\n").omitEmptyStrings().trimResults().splitToList(rawResult);
			return new ShellCmdResponse(lineByLineResult);
		}
	}
}
