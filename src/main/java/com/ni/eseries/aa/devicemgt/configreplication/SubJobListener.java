/*
 * Callback that processStepDone invokes each time a step's counters are updated.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

public interface SubJobListener {
    void subJobUpdated();
}
