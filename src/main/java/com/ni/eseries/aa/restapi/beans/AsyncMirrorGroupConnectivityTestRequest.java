/*
 * Request body for a connectivity test between the local and remote mirror groups, read by XML
 * binding and described for the API docs. Each field is optional. The test type falls back to the
 * basic test, while the iteration count and timeout stay null when the client leaves them out.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.AsyncMirrorGroupConnectivityTestType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel(description="Request that a connectivity test be performed between the local and remote Amg's.")
@XmlRootElement
public class AsyncMirrorGroupConnectivityTestRequest {
    
    
    /**
     * The field initializer supplies the basic test when the element is absent, matching the
     * declared XML default. Calling the setter with null replaces that default with null.
     */
    @XmlElement(defaultValue="basicConnectivityTest",required=false)
    @ApiModelProperty(value="Type of test to perform.",required=false)    
    private AsyncMirrorGroupConnectivityTestType     requestedTestType = AsyncMirrorGroupConnectivityTestType.basicConnectivityTest;

    
    /**
     * Boxed so that an omitted value reads as null rather than zero.
     */
    @XmlElement(required=false)
    @ApiModelProperty(value="Number of test iterations to run.",required=false)    
    private Integer                                  testIterations;
    
    /**
     * In seconds. -1 is the sentinel for no timeout rather than a bad value, and null means the
     * client sent nothing.
     */
    @XmlElement(required=false)
    @ApiModelProperty(value="Timeout in seconds. For no timeout, this value should be set to -1.",required=false)    
    private Integer                                  timeout;

    public AsyncMirrorGroupConnectivityTestType getRequestedTestType() {
        return requestedTestType;
    }

    
    public void setRequestedTestType(
        AsyncMirrorGroupConnectivityTestType x) {
        requestedTestType = x;
    }

    
    public Integer getTestIterations() {
        return testIterations;
    }

    
    public void setTestIterations(Integer x) {
        this.testIterations = x;
    }


    
    public Integer getTimeout() {
        return timeout;
    }


    
    public void setTimeout(Integer x) {
        this.timeout = x;
    }


    
    
    
    
    

    
    
    
}
