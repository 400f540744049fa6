/*
 * Response bean returning the iSCSI target's qualified name, alias, authentication method and CHAP
 * secret through plain getters and setters with no checks, so any field never set stays null.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.AuthenticationMethod;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The iSCSI target of the storage system.")
public class IscsiTargetResponse {

    @ApiModelProperty(required = true, value = "The iSCSI qualified name of the target")
    private String iqn;

    @ApiModelProperty(value = "The alias of the target")
    private String alias;

    @ApiModelProperty(value = "The authentication method of the target")
    private AuthenticationMethod authMethod;

    /**
     * Stays null unless setChapSecret is called, and nothing in this bean clears it afterwards.
     */
    @ApiModelProperty(value = "The CHAP secret; set only when the update enabled CHAP")
    private String chapSecret;

    public String getIqn() {
        return iqn;
    }

    public void setIqn(String iqn) {
        this.iqn = iqn;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public AuthenticationMethod getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(AuthenticationMethod authMethod) {
        this.authMethod = authMethod;
    }

    public String getChapSecret() {
        return chapSecret;
    }

    public void setChapSecret(String chapSecret) {
        this.chapSecret = chapSecret;
    }
}
