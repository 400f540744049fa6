/*
 * Result of a connectivity test on an async mirror group link. It records which group and
 * controller were tested, the test type, the timeout, the symbol ReturnCode and a success flag,
 * plus bandwidth and latency result objects. Every field has a plain getter and setter. No method
 * ties the result fields to testType, so either one may be set or left null.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestType;
import devmgr.api.symbol.AsyncMirrorGroupLinkBandwidthTestResults;
import devmgr.api.symbol.AsyncMirrorGroupLinkLatencyTestResults;
import devmgr.api.symbol.ReturnCode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class AsyncCommunicationData implements Serializable {

    /**
     * Fixed version id for Java serialization. Changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 2146406594905526342L;

    /**
     * Primitive int, so an unset timeout is 0. This class gives it no unit.
     */
    @ApiModelProperty(required = true, value = "")
    private int timeout;

    /**
     * Null until setReturnStatus is called. successful is stored separately and is not derived
     * from this code.
     */
    @ApiModelProperty(required = true, value = "")
    private ReturnCode returnStatus;

    @ApiModelProperty(required = true, value = "")
    private boolean successful;

    @ApiModelProperty(required = true, value = "")
    private String controllerRef;

    @ApiModelProperty(required = true, value = "")
    private String amgRef;

    /**
     * These three fields have package-private access, unlike the private fields above. Classes in
     * this package can therefore read and write them directly as well as through the accessors.
     */
    @ApiModelProperty(required = true, value = "")
    AsyncMirrorGroupConnectivityTestType testType;

    /**
     * Nothing here requires this or latTestResult to be set for a given testType, so either may be
     * null.
     */
    @ApiModelProperty(required = true, value = "")
    AsyncMirrorGroupLinkBandwidthTestResults bwTestResult;

    @ApiModelProperty(required = true, value = "")
    AsyncMirrorGroupLinkLatencyTestResults latTestResult;

	public String getControllerRef() {
		return controllerRef;
	}

	public void setControllerRef(String controllerRef) {
		this.controllerRef = controllerRef;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	
	public int getTimeout() {
        return timeout;
    }

    /**
     * The setter's parameter name differs from the field, which getReturnStatus reads back.
     */
    public void setReturnStatus(ReturnCode symbolReturnCode) {
        this.returnStatus = symbolReturnCode;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public ReturnCode getReturnStatus() {
        return returnStatus;
    }

	public String getAmgRef() {
		return amgRef;
	}

	public void setAmgRef(String amgRef) {
		this.amgRef = amgRef;
	}

	public AsyncMirrorGroupConnectivityTestType getTestType() {
		return testType;
	}

	public void setTestType(AsyncMirrorGroupConnectivityTestType testType) {
		this.testType = testType;
	}

	public AsyncMirrorGroupLinkBandwidthTestResults getBwTestResult() {
		return bwTestResult;
	}

	public void setBwTestResult(AsyncMirrorGroupLinkBandwidthTestResults bwTestResult) {
		this.bwTestResult = bwTestResult;
	}

	public AsyncMirrorGroupLinkLatencyTestResults getLatTestResult() {
		return latTestResult;
	}

	public void setLatTestResult(AsyncMirrorGroupLinkLatencyTestResults latTestResult) {
		this.latTestResult = latTestResult;
	}
    
    



}
