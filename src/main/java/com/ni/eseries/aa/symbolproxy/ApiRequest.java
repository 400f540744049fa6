/*
 * Holds the state of one API request as it passes through the proxy. It carries the incoming RPC
 * message and its JSON request id, the decoded input parameter, the expected result type and
 * class, and the procedure table entry and number. It also carries the parts of the reply: the
 * JSON response, the response payload, the reply XDR, any RPC error and the device result. Only
 * isPublicApi derives anything; every other member is a plain getter or setter.
 */
package com.ni.eseries.aa.symbolproxy;

import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.protocol.RPCMsg;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.XdrMessage;

public class ApiRequest {
	
    /**
     * Procedure numbers strictly below this value count as public in isPublicApi; 500000 and above
     * do not.
     */
    private final static int PUBLIC_PROC_BOUNDARY = 500000;

	private RPCMsg rpcMsg;
    private Long jsonRequestId;
  
    private Object inputParameter;
    private TypeSpec resultDataType;
    private Class<?> resultDataClass;
    
    private ApiDefinition.ProcTableEntry procEntry;
    /**
     * Compared with PUBLIC_PROC_BOUNDARY in isPublicApi; defaults to 0 until set.
     */
    private int procedureNumber;
    
    private JsonResponse response;
    private Object responsePayload;
    private XdrMessage replyXdr;
    private RPCError rpcError;
    private XdrMessage xdrMessage;// The result of the underlying device request
    
    public TypeSpec getResultDataType() {
		return resultDataType;
	}
	public void setResultDataType(TypeSpec resultDataType) {
		this.resultDataType = resultDataType;
	}
    public RPCError getRpcError() {
		return rpcError;
	}
	public void setRpcError(RPCError rpcError) {
		this.rpcError = rpcError;
	}
	public XdrMessage getXdrMessage() {
		return xdrMessage;
	}
	public void setXdrMessage(XdrMessage xdrMessage) {
		this.xdrMessage = xdrMessage;
	}
	public Object getInputParameter() {
		return inputParameter;
	}
	public void setInputParameter(Object inputParameter) {
		this.inputParameter = inputParameter;
	}
	public ApiDefinition.ProcTableEntry getProcEntry() {
		return procEntry;
	}
	public void setProcEntry(ApiDefinition.ProcTableEntry procEntry) {
		this.procEntry = procEntry;
	}
	public int getProcedureNumber() {
		return procedureNumber;
	}
	public void setProcedureNumber(int procedureNumber) {
		this.procedureNumber = procedureNumber;
	}
	public RPCMsg getRpcMsg() {
		return rpcMsg;
	}
	public void setRpcMsg(RPCMsg rpcMsg) {
		this.rpcMsg = rpcMsg;
	}
	public Long getJsonRequestId() {
		return jsonRequestId;
	}
	public void setJsonRequestId(Long jsonRequestId) {
		this.jsonRequestId = jsonRequestId;
	}
    public JsonResponse getResponse() {
    	return response;
    }
    public void setResponse(JsonResponse response) {
    	this.response = response;
    }
    public Object getResponsePayload() {
    	return responsePayload;
    }
    public void setResponsePayload(Object responsePayload) {
    	this.responsePayload = responsePayload;
    }
	public void setReplyXdr(XdrMessage replyXdr) {
		this.replyXdr = replyXdr;
	}
	public XdrMessage getReplyXdr() {
		return replyXdr;
	}
	public void setResultDataClass(Class<?> resultDataClass) {
		this.resultDataClass = resultDataClass;
	}
	public Class<?> getResultDataClass() {
		return resultDataClass;
	}

	/**
	 * Procedure 499999 gives true and 500000 gives false; an unset procedureNumber is 0 and so
	 * reports public.
	 */
	public boolean isPublicApi() {
		return procedureNumber < PUBLIC_PROC_BOUNDARY ? true : false;
	}
    
}
