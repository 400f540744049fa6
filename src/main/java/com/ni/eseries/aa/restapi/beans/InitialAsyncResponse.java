/*
 * Returns the id of an accepted asynchronous request. It implements AsyncResponse, so code
 * handling that interface can read or set the id.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Returned when an asynchronous operation is accepted; the id is used to ask for its status.
 */
@XmlRootElement
@ApiModel(description = "The id of an asynchronous request that was started.")
public class InitialAsyncResponse implements AsyncResponse {

  /**
   * A primitive long, so an instance whose id was never set reports 0.
   */
  @ApiModelProperty(required = true, value = "The id of the request.")
  private long requestId;

  @Override
  public long getRequestId() {
    return requestId;
  }

  @Override
  public void setRequestId(long requestId) {
    this.requestId = requestId;
  }
}
