/*
 * Lists the two alternate name types that SubjectAlternateName can format.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "The x509 Subject Alternate Types supported")
public enum SubjectAlternateType {
  ip,dns
}
