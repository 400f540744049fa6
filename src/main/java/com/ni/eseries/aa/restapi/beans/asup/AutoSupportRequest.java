/*
 * Request body asking for an AutoSupport operation of a given type at a given dispatch level. Both
 * fields are marked required in the API model, but the class checks neither, so nulls pass through
 * both constructors and the setters unchanged.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDispatchType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportOperationType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AutoSupportRequest {

    @ApiModelProperty(required = true, value = "The AutoSupport operation type.")
    private AutoSupportOperationType operationType;
    
    @ApiModelProperty(required = true, value = "The dispatch type determines the level of content that will be " +
    		"included in the AutoSupport bundle. For daily, weekly, and monthly dispatch types the appropriate logs " +
    		"(covering that specific amount of time) will be collected and included in the bundle. A dispatch type of " +
    		"manual will include all logs available. Finally, a dispatch type of test will collect a minimal set of " +
    		"logs sufficient to test communication with the AutoSupport backend server.")
    private AutoSupportDispatchType dispatchType;

    /**
     * The empty constructor leaves both fields null for deserializers that fill them through
     * setters.
     */
    public AutoSupportRequest() {
    }

    /**
     * Convenience constructor for code that builds a request directly; it stores both values as
     * given, null included.
     */
    public AutoSupportRequest(final AutoSupportOperationType operationType, final AutoSupportDispatchType dispatchType) {
        this.operationType = operationType;
        this.dispatchType = dispatchType;
    }

    public AutoSupportOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(final AutoSupportOperationType operationType) {
        this.operationType = operationType;
    }

    public AutoSupportDispatchType getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(final AutoSupportDispatchType dispatchType) {
        this.dispatchType = dispatchType;
    }
}
