/*
 * Holds one workload both as a stored entity and as the REST representation, keyed by id and
 * indexed by the owning storage system. Instances come from the constructors. The copy constructor
 * re-homes a workload onto another storage system without sharing its attribute list.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.bdb.model.StorageSystemRecord;
import com.sleepycat.persist.model.DeleteAction;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A workload: a named set of attributes that volumes can be tagged with. Stored per storage
 * system; the record is removed with its StorageSystemRecord through the cascading arrayId key.
 */
@Entity
@XmlRootElement
@ApiModel(description = "A workload of a storage system")
public class WorkloadModel {

    @PrimaryKey
    @ApiModelProperty(required = true, value = "The id of the workload")
    private String id;

    /**
     * A non-null arrayId must match a stored StorageSystemRecord key when the entity is written.
     * The constructors that do not take arrayId leave it null.
     */
    @SecondaryKey(relate = Relationship.MANY_TO_ONE, relatedEntity = StorageSystemRecord.class, onRelatedEntityDelete = DeleteAction.CASCADE)
    @ApiModelProperty(value = "The storage system the workload belongs to")
    private String arrayId;

    @ApiModelProperty(required = true, value = "The name of the workload")
    private String name;

    /**
     * Starts empty, so a model built through the no-arg constructor, as binding and persistence
     * do, never begins with a null list.
     */
    @ApiModelProperty(required = true, value = "The attributes of the workload")
    private List<WorkloadAttribute> workloadAttributes = new ArrayList<>();

    public WorkloadModel() {
    }

    /**
     * Leaves arrayId null, so the workload is not yet tied to a storage system; the four-argument
     * form chains here and then sets it.
     */
    public WorkloadModel(String id, String name, List<WorkloadAttribute> workloadAttributes) {
        this.id = id;
        this.name = name;
        this.workloadAttributes = workloadAttributes;
    }

    public WorkloadModel(String id, String arrayId, String name, List<WorkloadAttribute> workloadAttributes) {
        this(id, name, workloadAttributes);
        this.arrayId = arrayId;
    }

    /**
     * A copy of other that belongs to the storage system arrayId.
     */
    public WorkloadModel(WorkloadModel other, String arrayId) {
        // Copies the attribute list into a new ArrayList, so adding or removing attributes on
        // either model leaves the other alone. The WorkloadAttribute objects themselves are
        // shared. A null list stays null instead of being passed to the ArrayList constructor,
        // which would fail.
        this(other.id, arrayId, other.name,
             other.workloadAttributes == null ? null : new ArrayList<>(other.workloadAttributes));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WorkloadAttribute> getWorkloadAttributes() {
        return workloadAttributes;
    }

    public void setWorkloadAttributes(List<WorkloadAttribute> workloadAttributes) {
        this.workloadAttributes = workloadAttributes;
    }

    @Override
    public String toString() {
        // Prints every field, including arrayId, e.g. WorkloadModel{id='w1', arrayId='a1',
        // name='db', workloadAttributes=[...]}. A null field shows as null inside the quotes.
        return "WorkloadModel{" +
                "id='" + id + '\'' +
                ", arrayId='" + arrayId + '\'' +
                ", name='" + name + '\'' +
                ", workloadAttributes=" + workloadAttributes +
                '}';
    }
}
