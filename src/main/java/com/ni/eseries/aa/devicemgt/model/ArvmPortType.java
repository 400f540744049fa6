/*
 * Port types, each carrying a fixed int code; none uses 99, so rely on value, not ordinal().
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModelProperty;

public enum ArvmPortType {
    fibre       (0),
    iscsi       (1),
    fibreAndIscsi (2),
    none        (99);
    
    @ApiModelProperty ( required = true, value = "" )
    public int value;
    private ArvmPortType(int val) {
        value = val;
    }
}
