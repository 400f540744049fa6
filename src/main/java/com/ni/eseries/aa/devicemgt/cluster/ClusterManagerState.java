/*
 * Base type for a state in the cluster manager's state machine. Each state carries a fixed Label,
 * does its work in execute and returns its successor from nextState.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public abstract class ClusterManagerState
{
    enum Label
    {
        unknown,
        sodStarting,
        heartbeatSync,
        running,
        lockdown,
        failed,
        shutdown
    }

    private Label label;

    protected ClusterManagerState(Label label)
    {
        this.label = label;
    }

    public Label getLabel()
    {
        return label;
    }

    public abstract void execute();

    public abstract ClusterManagerState nextState();
}
