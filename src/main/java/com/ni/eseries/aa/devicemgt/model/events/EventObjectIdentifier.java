package com.ni.eseries.aa.devicemgt.model.events;

import devmgr.api.model.ObjectType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "This class identifies an object in the system.  It is an Object Type and an Object Key.  The "
        + "get is usually the fields named \"id\" or xxxRef in the object.  The type field indicates the type of "
        + "object")
public class EventObjectIdentifier implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value="")
    /** The object type.  */
    public ObjectType type;
    @ApiModelProperty(required = true, value="")
    /** the keyed value identifying the object */
    public String id;
    @ApiModelProperty(required = true, value="")
    /** user friendly id */
    public String userFriendlyId;

    /**
     * The names of the fields in the object that changed.
     */
    @ApiModelProperty(required = true, value="")
    public List<String> modifiedFields;

    /**
     * Leaves every field null, including modifiedFields.
     */
    public EventObjectIdentifier() { }

    /**
     * Convenience constructor, sets a fixed value for 'userFriendlyId', empty collection for 'modifiedFields'
     *
     * @param type
     * @param id
     */
    public EventObjectIdentifier(ObjectType type, String id) {
        this.type = type;
        this.id = id;
        this.userFriendlyId = "n/a";
        this.modifiedFields = new ArrayList<>();
    }

    /**
     * The given list is stored as the same reference, not copied, and may be null.
     */
    public EventObjectIdentifier(String userFriendlyId, ObjectType type, String id, List<String> modifiedFields) {
        this.userFriendlyId = userFriendlyId;
        this.type = type;
        this.id = id;
        this.modifiedFields = modifiedFields;
    }

    /**
     * Convenience constructor, sets 'modifiedFields' to an empty collection
     *
     * @param userFriendlyId
     * @param type
     * @param id
     */
    public EventObjectIdentifier(String userFriendlyId, ObjectType type, String id) {
        this.userFriendlyId = userFriendlyId;
        this.type = type;
        this.id = id;
        this.modifiedFields = new ArrayList<>();
    }
}
