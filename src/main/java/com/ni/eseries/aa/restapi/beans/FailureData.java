package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.RecoveryFailureType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One active failure: its type, a reference to the failing object, that object's type, and
 * optional detail payloads.
 */
@XmlRootElement
@ApiModel(description = "A failure currently active on the storage system")
public class FailureData implements Serializable {

	@ApiModelProperty("The type of failure")
	private RecoveryFailureType failureType;
	
	/**
	 * A reference string only; objectData holds the full object when it is supplied.
	 */
	@ApiModelProperty("The object that has the failure")
	private String objectRef;
	
	@ApiModelProperty("The type of object described in objectData")
	private ObjectType objectType;
	
	/**
	 * Typed as Serializable so any object fits. Its concrete class follows objectType, and it may
	 * be null.
	 */
	@ApiModelProperty(required = false, value = "The data for the object, equivalent to fetching the object via its URL")
	private Serializable objectData;
	
	/**
	 * Its class varies with failureType, and it may be null.
	 */
	@ApiModelProperty(required = false, value = "Supporting data used to debug the failure.  This will vary by failureType")
	private Serializable extraData;

	/**
	 * @return the failureType
	 */
	public RecoveryFailureType getFailureType() {
		return failureType;
	}

	/**
	 * @param failureType the failureType to set
	 */
	public void setFailureType(RecoveryFailureType failureType) {
		this.failureType = failureType;
	}

	/**
	 * @return the objectRef
	 */
	public String getObjectRef() {
		return objectRef;
	}

	/**
	 * @param objectRef the objectRef to set
	 */
	public void setObjectRef(String objectRef) {
		this.objectRef = objectRef;
	}

	/**
	 * @return the objectType
	 */
	public ObjectType getObjectType() {
		return objectType;
	}

	/**
	 * @param objectType the objectType to set
	 */
	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	/**
	 * @return the objectData
	 */
	public Serializable getObjectData() {
		return objectData;
	}

	/**
	 * @param objectData the objectData to set
	 */
	public void setObjectData(Serializable objectData) {
		this.objectData = objectData;
	}

	/**
	 * @return the extraData
	 */
	public Serializable getExtraData() {
		return extraData;
	}

	/**
	 * @param extraData the extraData to set
	 */
	public void setExtraData(Serializable extraData) {
		this.extraData = extraData;
	}
	
	
	
	
	
	
}
