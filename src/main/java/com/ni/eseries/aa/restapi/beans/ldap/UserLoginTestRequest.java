/*
 * Carries the user name and password for a trial login against LDAP. Both values are fixed at
 * construction, and there are no setters.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Structure used to add a LDAP Configuration")
public class UserLoginTestRequest implements Serializable {
    private static final long serialVersionUID = -3744591198859120315L;

    /**
     * The password is kept as a plain String and, as a Serializable field, travels with the
     * object.
     */
    @ApiModelProperty(value = "The user login's password", example = "pa$$w0rd!", required = true)
    @XmlElement(required = true)
    private String password;

    @ApiModelProperty(value = "The user login's user name", example = "fred", required = true)
    @XmlElement(required = true)
    private String userName;

    /**
     * The JsonProperty annotations let Jackson build this object through the constructor, because
     * there are no setters. A property missing from the JSON arrives as null.
     */
    public UserLoginTestRequest(@JsonProperty("userName") String userName, @JsonProperty("password") String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

}
