/*
 * Request bean with no fields, so instances carry no data.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class UpdateConsistencyGroupSnapshotViewRequest {
}
