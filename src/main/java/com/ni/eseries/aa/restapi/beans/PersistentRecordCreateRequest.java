/*
 * Request body that defines a persistent record or replaces the content of one with the same key.
 * Both elements are required by the metadata, though the setters accept any value, including null.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Define or update a persistent record.")
public class PersistentRecordCreateRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The key of the record")
    private String key;

    /**
     * The content is an opaque string to this bean.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The content of the record")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
