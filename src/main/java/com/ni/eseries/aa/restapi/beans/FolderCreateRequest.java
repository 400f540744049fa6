/*
 * Serializable body for creating a folder from a name, an optional parent id for nesting, and
 * membership given as ANDed rules or as explicit storage system ids. All fields are public and
 * bind directly.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.Rule;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Used to create a folder
 */
@XmlRootElement
@ApiModel(description = "Used to create a folder")
public class FolderCreateRequest implements Serializable {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The optional parent folder id for nested folders.")
    public String parentId;

    @ApiModelProperty(required = true, value = "The folder name.")
    public String name;

    /**
     * Both membership lists are optional, and nothing in this bean stops a client from sending
     * both or neither.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The optional list of rules used to define the " +
            "folder. The rules are ANDed together and typically either rules or a list of ids " +
            "are supplied.")
    public List<Rule> rules;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The optional list of storage systems to include in " +
            "the folder. Typically either rules or a list of ids are supplied.")
    public List<String> storageSystemIds;


}
