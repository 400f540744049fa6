/*
 * Request bean for creating a view of one consistency group snapshot, chosen either by snapshot id
 * or by sequence number, with settings for the repository and media checks. Two static factories
 * build instances. One duplicates an existing request field by field. The other fills the view
 * settings and leaves the snapshot selection and pool for the caller to set.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.PITViewAccessMode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class CreateConsistencyGroupSnapshotViewRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "")
    public String name;

    @XmlElement(required = false)
    @ApiModelProperty(required = false,
            value = "The reference to the pool that will be used for the repository creation.")
    public String repositoryPoolId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false,
            value = "The id of the PIT to create a View for. Either the pitSequenceNumber or a pitId is required.")
    public String pitId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false,
            value = "The sequence number of the PITs to create Views for. Either the pitSequenceNumber or a pitId is required.")
    public Long pitSequenceNumber;

    /**
     * No initializer, so outside binding this is null until set, even though readOnly is declared
     * as the default.
     */
    @XmlElement(required = false, defaultValue = "readOnly")
    @ApiModelProperty(required = false, value = "The access mode determines whether or not a repository volume should be created.")
    public PITViewAccessMode accessMode;

    @XmlElement(required = false, defaultValue = "20")
    @ApiModelProperty(required = false, value = "")
    public Double repositoryPercent = 20d;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "")
    public Boolean scanMedia = false;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "")
    public Boolean validateParity = false;

    public CreateConsistencyGroupSnapshotViewRequest() {
    }


    /**
     * Copies all eight fields by reference into a fresh instance, so assigning a field on the copy
     * later leaves the original as it was. The in argument must not be null.
     */
    public static CreateConsistencyGroupSnapshotViewRequest copyOf(CreateConsistencyGroupSnapshotViewRequest in) {
        CreateConsistencyGroupSnapshotViewRequest copy = new CreateConsistencyGroupSnapshotViewRequest();
        copy.accessMode = in.accessMode;
        copy.name = in.name;
        copy.pitId = in.pitId;
        copy.pitSequenceNumber = in.pitSequenceNumber;
        copy.repositoryPercent = in.repositoryPercent;
        copy.repositoryPoolId = in.repositoryPoolId;
        copy.scanMedia = in.scanMedia;
        copy.validateParity = in.validateParity;
        return copy;
    }

    /**
     * The primitive parameters are boxed into the fields, so repositoryPercent, scanMedia and
     * validateParity are never null here. pitId, pitSequenceNumber and repositoryPoolId stay null.
     */
    public static CreateConsistencyGroupSnapshotViewRequest createViewRequest(String name, PITViewAccessMode mode,
                                                                              double repositoryPercent,
                                                                              boolean scanMedia, boolean validateParity) {
        CreateConsistencyGroupSnapshotViewRequest request = new CreateConsistencyGroupSnapshotViewRequest();
        request.repositoryPercent = repositoryPercent;
        request.scanMedia = scanMedia;
        request.validateParity = validateParity;
        request.accessMode = mode;
        request.name = name;
        return request;
    }
}
