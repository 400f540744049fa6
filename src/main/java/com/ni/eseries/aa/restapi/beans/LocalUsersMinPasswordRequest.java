/*
 * Request body carrying a new minimum length for local user passwords. The field is a primitive
 * int, so an absent element reads as 0, and no range is checked here.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Set the minimum password length of the local users.")
public class LocalUsersMinPasswordRequest {

    @ApiModelProperty(required = true, value = "The minimum length of a local user password")
    private int minimumPasswordLength;

    public int getMinimumPasswordLength() {
        return minimumPasswordLength;
    }

    public void setMinimumPasswordLength(int minimumPasswordLength) {
        this.minimumPasswordLength = minimumPasswordLength;
    }
}
