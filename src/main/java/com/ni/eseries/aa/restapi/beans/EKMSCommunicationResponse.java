/*
 * Reports the outcome of one symbol command as a success flag and the ReturnCode it produced. Each
 * is set and read through its own setter and getter.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ReturnCode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Indicates whether the symbol command executed successfully along with the return code from the symbol command.")
public class EKMSCommunicationResponse implements Serializable {
	
	@ApiModelProperty(required=true, value = "Indicates if the symbol command executed successfully.")
	private boolean successful;

	@ApiModelProperty(required=true, value = "The return code returned by the symbol command.")
	private ReturnCode returnCode;
	
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
	public boolean isSuccessful() {
		return successful;
	}
	/**
	 * Stored unchanged. The success flag is kept separately, so a caller sets both, and nothing
	 * here keeps the two consistent.
	 */
	public void setReturnCode(ReturnCode symbolReturnCode) {
		this.returnCode = symbolReturnCode;
	}
	public ReturnCode getReturnCode() {
		return returnCode;
	}
	
}
