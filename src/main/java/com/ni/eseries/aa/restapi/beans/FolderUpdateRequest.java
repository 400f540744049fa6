/*
 * Serializable body for updating a folder, with every field optional. Per the Swagger text, any
 * rules or storage system id list that is sent must be the complete list, not a delta.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.Rule;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Used to update a folder.")
public class FolderUpdateRequest implements Serializable {

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The optional parent folder id for nested folders.")
    public String parentId;

    /**
     * Unlike the create request, the name is optional here; it is null when the client leaves it
     * out.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The folder name.")
    public String name;

    /**
     * An omitted list arrives as null and an empty one as an empty list, so a consumer can tell
     * the two cases apart.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The optional list of rules used to define the " +
            "folder. These rules are ANDed together and typically either rules or a list of ids " +
            "are supplied. This must be a complete list.")
    public List<Rule> rules;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The optional list of storage system to include in " +
            "the folder. Typically either rules or a list of ids are supplied. This must be a " +
            "complete list.")
    public List<String> storageSystemIds;

}
