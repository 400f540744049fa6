/*
 * Empty marker type; JobStepStatus exposes each step's result through it.
 */
package com.ni.eseries.aa.batch

interface JobStepResultData {
  // tag
}
