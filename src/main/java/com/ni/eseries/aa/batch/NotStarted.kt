/*
 * Initial replication state; its successor is always RetrievingSourceConfig.
 */
package com.ni.eseries.aa.batch

class NotStarted(
  sysReplJob: SysReplicationJob
) : StateBase(sysReplJob) {

  override fun nextState(): StateBase =
    RetrievingSourceConfig(sysReplJob)
}
