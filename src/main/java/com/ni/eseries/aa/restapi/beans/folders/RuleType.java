/*
 * Two kinds of rule as enum constants: attribute and metadata.
 */
package com.ni.eseries.aa.restapi.beans.folders;

public enum RuleType {
  attribute,
  metadata,
}
