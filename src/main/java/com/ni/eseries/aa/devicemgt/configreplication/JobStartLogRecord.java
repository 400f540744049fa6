/*
 * Bean for the jobStart log record, holding the job id, the set of config types and the replicated
 * configuration, serialized behind the "jobStart" prefix. getLogRecordsForJob uses its id to find
 * a run, and finding it in the chosen context ends that method's second pass.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import java.util.Set;

public class JobStartLogRecord implements LogRecord {
    private String id;
    private Set<SystemConfigType> types;
    private SystemConfig config;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<SystemConfigType> getTypes() {
        return types;
    }

    public void setTypes(Set<SystemConfigType> types) {
        this.types = types;
    }

    public SystemConfig getConfig() {
        return config;
    }

    public void setConfig(SystemConfig config) {
        this.config = config;
    }

    @Override
    public LogRecordType getRecordType() {
        return LogRecordType.jobStart;
    }
}
