/*
 * Asks to turn the SYMbol port on or off with a single flag; because the flag is a primitive, a
 * body that omits it means disable.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Enable or disable the SYMbol port.")
public class SymbolPortRequest {

    @ApiModelProperty(required = true, value = "True to enable the SYMbol port")
    private boolean enable;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
