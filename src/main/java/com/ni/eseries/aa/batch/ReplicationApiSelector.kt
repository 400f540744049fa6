/*
 * Selects a replication API; MonitoringReplication passes retrieveJobStatus to
 * buildRetrievalJobConfig.
 */
package com.ni.eseries.aa.batch

enum class ReplicationApiSelector {
  retrieveSystemConfig, postReplicationJob, retrieveJobStatus, retrieveJobDetailResults, cancelJob;
}
