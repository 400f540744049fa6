/*
 * Carries the name of a new host group and, optionally, the ids of the hosts to place in it. Only
 * the name is marked required.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Creates a HostGroup in the Storage System")
public class HostGroupCreateRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the host group")
    private String name;

    /**
     * Plain id strings. The bean neither removes duplicates nor checks that the ids exist.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The ids of the hosts to put in the group")
    private List<String> hosts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }
}
