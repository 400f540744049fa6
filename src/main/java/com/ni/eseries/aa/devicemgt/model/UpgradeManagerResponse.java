/*
 * A response holding a correlation id that matches later software download events to this request.
 * The id is a public field set by the one-argument constructor or directly.
 */
package com.ni.eseries.aa.devicemgt.model;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(
  description =
  "This response contains the correlation Id that can be used to correlate software download " +
  "events from the global event channel to this request")
@SuppressFBWarnings(
  value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD",
  justification = "03/30/15:Intentional:devuser")
public class UpgradeManagerResponse {

  /**
   * Leaves correlationId null for use when the id is filled in later.
   */
  public UpgradeManagerResponse() {
  }

  public UpgradeManagerResponse(String correlationId) {
    this.correlationId = correlationId;
  }

  @ApiModelProperty(
    required = true,
    value =
    "The correlation Id.  This can be match to events from the event system to match events to " +
    "this request")
  public String correlationId;
}
