/*
 * Holds the outcome of a support data collection, either a response or an error. Success means
 * only that no error is set, whatever the response holds.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.ni.eseries.aa.restapi.beans.SupportDataResponse;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "Capture the results/progress of the support data collection")
public class SupportDataCollectionResult {

  private Throwable error;

  private SupportDataResponse response;

  /**
   * Builds a new SupportDataResponse from the source's response and shares the same error object;
   * a null source throws NullPointerException.
   */
  public SupportDataCollectionResult(SupportDataCollectionResult result) {
    response = new SupportDataResponse(result.getResponse());
    if (result.error != null) {
      this.error = result.error;
    }
  }

  public SupportDataCollectionResult() {
  }

  /**
   * Starts a fresh response tagged with the given request id and no error.
   */
  public SupportDataCollectionResult(long id) {
    response = new SupportDataResponse();
    response.setRequestId(id);
  }

  /**
   * Leaves response null, so a failed result has no request id.
   */
  public SupportDataCollectionResult(Throwable error) {
    super();
    this.error = error;
  }

  public SupportDataResponse getResponse() {
    return response;
  }

  public void setResponse(SupportDataResponse response) {
    this.response = response;
  }

  public boolean isSuccessful() {
    return error == null;

  }

  public Throwable getError() {
    return error;
  }

  public void setError(Throwable error) {
    this.error = error;
  }

}
