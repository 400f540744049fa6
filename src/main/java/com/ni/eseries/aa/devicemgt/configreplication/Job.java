package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.JobState;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import java.util.Set;

/**
 * Masks the differences between a {@link RemoteJob} and a {@link LocalJob}
 */
public interface Job {
    /**
     * Progress is a percentage, so 100 is the highest value getProgress is expected to reach.
     */
    int MAX_PROGRESS = 100;

    int getProgress();

    long getDurationInMillis();

    long getStartTime();

    int getCompletedStepCount();

    int getFailedStepCount();

    String getId();

    Set<SystemConfigType> getSystemConfigTypes();

    JobState getState();
}
