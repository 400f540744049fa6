/*
 * Starts support-data collection jobs for one storage system and reports on them over REST.
 * beginRetrieval takes a request id from a counter shared by every instance. It then checks by
 * request type that a collection service is registered. If so, initiateDiagCollection passes the
 * device WWN, the request, the id and an output path from createFile to that service.
 * retrieveStatus later looks the same id up in the bundle service and then the diagnostic service.
 * It returns either the stored response or a 422 error body made by buildErrorResponse.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.SupportDataCollectionResult;
import com.ni.eseries.aa.devicemgt.model.SupportFileType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SupportDataException;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.InitialAsyncResponse;
import com.ni.eseries.aa.restapi.beans.SupportDataRequest;
import com.ni.eseries.aa.restapi.beans.SupportDataResponse;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManager;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.CSBCollectionService;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DiagDataCollectionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;

@V2
@V3
@Api(value = "Diagnostics")
@Path("storage-systems/{system-id}/support-data/")
public class SupportDataRetrievalImpl extends ArrayDataHandlers implements SupportDataImpl {
	private StorageDevice device;
	/**
	 * Static, so ids come from one sequence across all instances. The first request gets 0 and the
	 * next gets 1. Nothing stores the counter, so a new process starts again at 0.
	 */
	private static AtomicLong idGenerator = new AtomicLong(0);

	public SupportDataRetrievalImpl(@Context HttpServletRequest request,
	                                @ApiParam @PathParam("system-id")  String arrayIdOrWwn){
		this.request = request;
		// The device is resolved once, from the system id in the path. Only its WWN is used later,
		// when a collection is started.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@Override
    @POST
    @ApiOperation(value = "Initiate a support data retrieval request", response = InitialAsyncResponse.class,
		    nickname = "start-SupportDataRetrievalRequest",
            notes = "", 
		    extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @ApiResponses(value = {@ApiResponse( code = 202, message = "Request accepted"),
         @ApiResponse(code = 404, message = "StorageDevice not found"),
         @ApiResponse(code = 424, message = "StorageDevice offline"),})
    public Response beginRetrieval(SupportDataRequest request) throws Exception {
		// getAndIncrement returns the old value before any type check runs, so a request rejected
		// by the default branch still uses up a number.
		long id = idGenerator.getAndIncrement();
	    AsyncResponse response = new InitialAsyncResponse();
	    response.setRequestId(id);
	    // The nine diagnostic types need the diagnostic collection service, and supportBundle
	    // needs the bundle service. initiateDiagCollection dispatches on the type again, so this
	    // switch only decides whether it is called. When the service is missing, the call is
	    // skipped and the reply is the bare InitialAsyncResponse holding just the id.
	    switch(request.getType()) {
	    case traceBuffers:
	    case driveData:
	    case storageArrayConfiguration:
	    case ioPathStatistics:
	    case firmwareInventory:
	    case deviceProfile:
	    case coreDump:
	    case unreadableSectors:
	    case iscsiSessionsConnections:
	    	DiagDataCollectionService diagSvc = (DiagDataCollectionService)ServiceManagerImp.getInstance().getService(Service.ServiceType.diagDataCollectionService);
  		    if(diagSvc != null) {
			      response = initiateDiagCollection(id, request.getFilename(), request);
		    }
	    	break;
	    case supportBundle:
	    	CSBCollectionService csbSvc = (CSBCollectionService) ServiceManagerImp.getInstance().getService(Service.ServiceType.csbCollectionService);
	    	if(csbSvc != null) {
	    		response = initiateDiagCollection(id, request.getFilename(), request);
	    	}
	    	break;
	    default:
	    	throw new InvalidParameterException("Invalid request type: " + request.getType().toString());	    
	    }
		return mkResponseAsStream(response).build();
	}	
	
    /**
     * Only the last name component of the caller's filename is kept, so "logs/a/trace.7z" becomes
     * "trace.7z" in the scratch directory. A free name is returned without creating a file. A
     * taken name is replaced by a new empty temp file that has the name as its prefix and ".7z" as
     * its suffix. A name with no extension gets the suffix "." alone.
     */
    private java.nio.file.Path createFile(String filePath) throws SanModelException, IOException {
        // pick a path in the scratch directory, using a temp file if the name is already taken
        java.nio.file.Path saveDirectory = ScratchFileImpl.findScratchDir().toPath();
        String fileName = FilenameUtils.getName(filePath);
		java.nio.file.Path ret = saveDirectory.resolve(fileName);        		
        if (Files.exists(ret)){
            String ext = FilenameUtils.getExtension(fileName);
            ret = Files.createTempFile(saveDirectory, fileName, "." + ext);
        }
        return ret;
    }     
    
	@Override
	@GET
    @ApiOperation(value = "Retrieve the status of a pending data retrieval request", response = SupportDataResponse.class,
		    nickname = "get-SupportDataRetrievalRequestStatus",
            notes = "", 
		    extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
    		@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("{requestId}")
	public Response retrieveStatus(@PathParam("requestId") Long requestId) throws Throwable {
        final SupportDataCollectionResult result;
        // Check for a support bundle collection triggered via the CSB collection service
        CSBCollectionService csbService = (CSBCollectionService)ServiceManagerImp.getInstance().getService(Service.ServiceType.csbCollectionService);
        DiagDataCollectionService diagService = (DiagDataCollectionService)ServiceManagerImp.getInstance().getService(Service.ServiceType.diagDataCollectionService);
        // Jobs are looked up in the CSB collection service, then in the diagnostic data collection
        // service. Any other id, or missing services, ends in objectNotFound.
        if(csbService != null && csbService.jobExists(requestId)) {
        	result =  csbService.getStatus(requestId);
        }
        else if(diagService != null && diagService.jobExists(requestId)) {
        	result =  diagService.getStatus(requestId);
        }
        else {
    		result = null;
        }
        // Reached both for an id that neither service reports as existing and for a getStatus call
        // that returned null.
        if(result == null) {
        	throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
        }
        // A job that finished with an error is reported as HTTP 422 with a CallResponse body
        // instead of a thrown exception. Anything the services throw still propagates.
        if (!result.isSuccessful()) {
            return Response.status(422).entity(buildErrorResponse(result.getError())).build();
        }
        return mkResponseAsStream(result.getResponse()).build();
	}
	
	/**
	 * Looks up the service again and throws serviceNotFound with a readable service name if it is
	 * absent. createFile is evaluated only after this check, so no temp file is made when the
	 * service is missing.
	 */
	private AsyncResponse initiateDiagCollection(long id, String filename, SupportDataRequest request) throws Exception {
		ServiceManager manager = ServiceManagerImp.getInstance();
		AsyncResponse resp = null;
		if(request.getType() == SupportFileType.supportBundle) {
			CSBCollectionService svc = (CSBCollectionService) manager.getService(Service.ServiceType.csbCollectionService);
	    	if(svc == null) {
	    		throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound, null, "Support bundle collection service");
	    	}
			resp = svc.initiateCollection(device.getWWN(), request, id, createFile(request.getFilename()));
		}
		else {
			DiagDataCollectionService svc = (DiagDataCollectionService) manager.getService(Service.ServiceType.diagDataCollectionService);		
			if(svc == null) {
	    		throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound, null, "Diagnostic data collection service");
	    	}			
		    resp = svc.initiateCollection(device.getWWN(), request, id, createFile(request.getFilename()));
		}
		return resp;
	}
	
    /**
     * The same message fills both message fields. The retcode is the exception type name for a
     * SupportDataException and unexpectedError for any other Throwable, so clients can branch on
     * retcode without parsing text.
     */
    private CallResponse buildErrorResponse(Throwable e){
    	CallResponse callResponse =  new CallResponse();
        callResponse.setErrorMessage(e.getMessage());
        callResponse.setLocalizedMessage(e.getMessage());
        callResponse.setCodeType(ApiErrorCodeType.devicemgrerror);
        if(e instanceof SupportDataException) {
        	callResponse.setRetcode(((SupportDataException) e).getExceptionType().name());
        }
        else {
        	callResponse.setRetcode(ExceptionTypes.unexpectedError.name());
        }
		return callResponse;
    }
}
