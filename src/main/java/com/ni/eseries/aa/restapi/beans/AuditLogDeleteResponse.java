/*
 * Response bean reporting how many audit log records a delete removed. It is Serializable and
 * exposed as an XML root element.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AuditLogDeleteResponse implements Serializable {
   
    /**
     * Boxed count, so it reads as null until setTotalDeletedRecords is called.
     */
    @ApiModelProperty(required=true, value="Total number of audit log records deleted")
    private Integer totalDeletedRecords;
    
    public Integer getTotalDeletedRecords() {
        return totalDeletedRecords;
    }
    public void setTotalDeletedRecords(Integer totalDeletedRecords) {
        this.totalDeletedRecords = totalDeletedRecords;
    }   
}
