/*
 * Abstract base for events that report which objects were added, modified or deleted. The Swagger
 * model lists FolderEvent, MetadataChangeEvent, ObjectGraphChangeEvent and TagEvent as its
 * subtypes. The three lists start empty, so a producer can append identifiers through the add
 * methods right after construction, or replace a whole list through its setter. The getters return
 * the live list, so changes made through a returned list show up in the event itself.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ApiModel(
        description = "Object change event",
        subTypes = {FolderEvent.class, MetadataChangeEvent.class, ObjectGraphChangeEvent.class, TagEvent.class}
)
public abstract class ObjectChangeEvent extends Event implements Serializable {
    private static final long serialVersionUID = 1L;
    // Each list is created eagerly, so the add methods work on a new instance without an earlier
    // setter call.
    @ApiModelProperty(
            required = true,
            value = "List of objects added.  Only certain objects that have rest endpoints will be represented in this list.  " +
                    "    See Event ObjectTypes for types of objects that have events"
    )
    private List<EventObjectIdentifier> addedObjects = new ArrayList();
    @ApiModelProperty(
            required = true,
            value = "List of objects updated.  Only certain objects that have rest endpoints will be represented in this list.  " +
                    "    See Event ObjectTypes for types of objects that have events"
    )
    private List<EventObjectIdentifier> modifiedObjects = new ArrayList();
    @ApiModelProperty(
            required = true,
            value = "List of objects deleted.  Only certain objects that have rest endpoints will be represented in this list.  " +
                    "    See Event ObjectTypes for types of objects that have events"
    )
    private List<EventObjectIdentifier> deletedObjects = new ArrayList();

    public List<EventObjectIdentifier> getAddedObjects() {
        return this.addedObjects;
    }

    // Stores the caller's list reference itself, so later edits to that list by the caller change
    // this event too.
    public void setAddedObjects(List<EventObjectIdentifier> addedObjects) {
        this.addedObjects = addedObjects;
    }

    public List<EventObjectIdentifier> getModifiedObjects() {
        return this.modifiedObjects;
    }

    public void setModifiedObjects(List<EventObjectIdentifier> modifiedObjects) {
        this.modifiedObjects = modifiedObjects;
    }

    public List<EventObjectIdentifier> getDeletedObjects() {
        return this.deletedObjects;
    }

    public void setDeletedObjects(List<EventObjectIdentifier> deletedObjects) {
        this.deletedObjects = deletedObjects;
    }

    // Recreates the list when a setter has stored null, so adding after setAddedObjects(null)
    // starts a new one-element list.
    public void addAddedObject(EventObjectIdentifier x) {
        if (this.addedObjects == null) {
            this.addedObjects = new ArrayList();
        }

        this.addedObjects.add(x);
    }

    public void addModifiedObject(EventObjectIdentifier x) {
        this.modifiedObjects.add(x);
    }

    public void addDeletedObject(EventObjectIdentifier x) {
        this.deletedObjects.add(x);
    }
}
