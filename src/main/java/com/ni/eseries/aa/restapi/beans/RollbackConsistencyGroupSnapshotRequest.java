package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * RollBack a single Consistency Group snapshot.
 */
@XmlRootElement
@ApiModel(
    description = "")
public class RollbackConsistencyGroupSnapshotRequest {
}
