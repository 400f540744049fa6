/*
 * Request body that sets a mirror group's role, with two optional flags, bound straight to public
 * fields.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.AsyncMirrorGroupRole;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description="")
public class AsyncMirrorGroupRoleUpdateRequest {

    /**
     * Marked required for binding and docs, but the field is a plain reference and holds null
     * until something sets it.
     */
    @XmlElement(required=true)
    @ApiModelProperty(required=true, value="new role")
    public AsyncMirrorGroupRole      role;

    /**
     * Boxed Boolean: the declared default is false, yet an omitted flag leaves the field null, so
     * both null and false can reach a reader. The same holds for force below.
     */
    @XmlElement(required=false,defaultValue="false")
    @ApiModelProperty(required=false, value="")    
    public Boolean      noSync;

    @XmlElement(required=false,defaultValue="false")
    @ApiModelProperty(required=false, value="")    
    public Boolean      force;

    
    
    
    

    
    
    
    

    
    
    
}
