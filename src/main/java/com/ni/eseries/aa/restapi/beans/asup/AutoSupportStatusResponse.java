/*
 * Carries the state of one AutoSupport bundle job back to a REST caller: the job id, the operation
 * and dispatch types requested, bundle and dispatch progress, where to fetch the finished file,
 * and any error text. It is a plain mutable bean with a no-argument constructor and a getter and
 * setter per field, so JSON or XML binders can build and read it. Swagger annotations describe
 * each field for the API documentation, and JAXB treats it as an XML root element. No setter
 * checks its input, so every field stays null until it is set.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import com.ni.eseries.aa.devicemgt.asup.AutoSupportDispatchStatus;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDispatchType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportOperationType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AutoSupportStatusResponse implements Serializable {

    @ApiModelProperty(required = true, value = "The AutoSupport job id.")
    private String id;

    @ApiModelProperty(required = true, value = "The AutoSupport operation type.")
    private AutoSupportOperationType operationType;

    @ApiModelProperty(required = true, value = "The AutoSupport dispatch type.")
    private AutoSupportDispatchType dispatchType;

    /**
     * The JAXB default is the value schema consumers assume when the element is absent. The Java
     * field itself is still null until setStatus is called, so Java callers cannot rely on it
     * reading notStarted.
     */
    @XmlElement(defaultValue = "notStarted")
    @ApiModelProperty(required = true, value = "The current status of the AutoSupport bundle job.")
    private AutoSupportBundleStatus status;

    @ApiModelProperty(required = true, value = "The current dispatch status of the AutoSupport bundle job.")
    private AutoSupportDispatchStatus dispatchStatus;

    /**
     * Holds only the lookup data for the private files endpoint, not the bundle contents.
     */
    @ApiModelProperty(required = true, value = "Provides information to retrieve the bundle file from the private files endpoint.")
    private PrivateFileInfo bundleFile;

    @ApiModelProperty(required = true, value = "Provides an error message if an error occurs while a given request is in progress.")
    private String errorMessage;

    public AutoSupportStatusResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AutoSupportOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(AutoSupportOperationType operationType) {
        this.operationType = operationType;
    }

    public AutoSupportDispatchType getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(AutoSupportDispatchType dispatchType) {
        this.dispatchType = dispatchType;
    }

    public AutoSupportBundleStatus getStatus() {
        return status;
    }

    public void setStatus(AutoSupportBundleStatus status) {
        this.status = status;
    }

    public AutoSupportDispatchStatus getDispatchStatus() {
        return dispatchStatus;
    }

    public void setDispatchStatus(AutoSupportDispatchStatus dispatchStatus) {
        this.dispatchStatus = dispatchStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public PrivateFileInfo getBundleFile() {
        return bundleFile;
    }

    public void setBundleFile(PrivateFileInfo bundleFile) {
        this.bundleFile = bundleFile;
    }
}
