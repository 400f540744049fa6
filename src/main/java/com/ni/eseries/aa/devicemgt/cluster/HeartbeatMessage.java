/*
 * Heartbeat data exchanged between peer controllers, held in a mutable bean with custom Java
 * serialization. writeObject emits version, timestamp, origin name, state name, the number of
 * application entries followed by type and state name pairs, and two booleans; readObject consumes
 * them in exactly that order. Names unknown to the reader degrade rather than fail: origin and
 * state become unknown, unknown application types are dropped, and unknown application states
 * become noState.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A heartbeat that is sent from one controller to the peer controller within a storage system.  The
 * heartbeat message is serialized with a custom writeObject and readObject.
 */
public class HeartbeatMessage implements Serializable
{
    /**
     * Written first in the stream; readObject stores whatever version arrives without checking it.
     */
    public final static int VERSION = 1;

    private static final long serialVersionUID = 1L;

    private int version = VERSION;
    /**
     * Defaults to the construction time on the sender. On deserialization this initializer does
     * not run, and readObject assigns the value read instead.
     */
    private long timestamp = System.currentTimeMillis();
    private ControllerId originController;
    private ClusterManagerState.Label clusterMgrState;
    private Map<ApplicationType, ApplicationState> applicationStates;
    private boolean stateCorrectionRequired;
    private boolean initialSyncMsg;

    public HeartbeatMessage()
    {
    }

    public int getVersion()
    {
        return version;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public ControllerId getOriginController()
    {
        return originController;
    }

    public void setOriginController(ControllerId originController)
    {
        this.originController = originController;
    }

    public ClusterManagerState.Label getClusterMgrState()
    {
        return clusterMgrState;
    }

    public void setClusterMgrState(ClusterManagerState.Label clusterMgrState)
    {
        this.clusterMgrState = clusterMgrState;
    }

    public Map<ApplicationType, ApplicationState> getApplicationStates()
    {
        return applicationStates;
    }

    public void setApplicationStates(Map<ApplicationType, ApplicationState> applicationStates)
    {
        this.applicationStates = applicationStates;
    }

    public boolean isStateCorrectionRequired()
    {
        return stateCorrectionRequired;
    }

    public void setStateCorrectionRequired(boolean stateCorrectionRequired)
    {
        this.stateCorrectionRequired = stateCorrectionRequired;
    }

    public boolean isInitialSyncMsg()
    {
        return initialSyncMsg;
    }

    public void setInitialSyncMsg(boolean initialSyncMsg)
    {
        this.initialSyncMsg = initialSyncMsg;
    }

    /**
     * Requires a non-null origin, state and application map with non-null values; any null here
     * throws NullPointerException. Enums are written by name, so reordering constants does not
     * change their meaning on the wire.
     */
    private void writeObject(ObjectOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(this.version);
        outputStream.writeLong(this.timestamp);
        outputStream.writeUTF(this.originController.name());
        outputStream.writeUTF(this.clusterMgrState.name());

        Set<ApplicationType> keySet = this.applicationStates.keySet();
        // The count precedes the pairs so the reader knows how many to consume; a map {X: Y}
        // writes 1, "X", "Y".
        outputStream.writeInt(keySet.size());
        for (ApplicationType key: keySet)
        {
            outputStream.writeUTF(key.name());
            outputStream.writeUTF(this.applicationStates.get(key).name());
        }

        outputStream.writeBoolean(this.stateCorrectionRequired);
        outputStream.writeBoolean(this.initialSyncMsg);
    }

    private void readObject(ObjectInputStream inputStream)
        throws IOException
    {
        this.version = inputStream.readInt();
        this.timestamp = inputStream.readLong();

        String controller = inputStream.readUTF();
        try
        {
            this.originController = ControllerId.valueOf(controller);
        }
        catch (IllegalArgumentException ex)
        {
            this.originController = ControllerId.unknown;
        }

        String clusterState = inputStream.readUTF();
        try
        {
            this.clusterMgrState = ClusterManagerState.Label.valueOf(clusterState);
        }
        catch (IllegalArgumentException ex)
        {
            this.clusterMgrState = ClusterManagerState.Label.unknown;
        }

        this.applicationStates = new HashMap<ApplicationType, ApplicationState>();
        int numTypes = inputStream.readInt();
        // Both strings of each pair are read before the type is checked, so the stream stays
        // aligned for the next pair even when an entry is dropped.
        for (int counter = 0; counter < numTypes; counter++)
        {
            String inputType = inputStream.readUTF();
            String inputState = inputStream.readUTF();

            ApplicationType type;
            try
            {
                type = ApplicationType.valueOf(inputType);
            }
            catch (IllegalArgumentException ex)
            {
                type = null;
            }

            // An entry whose type name is unknown to this side is skipped rather than stored under
            // null.
            if (type != null)
            {
                ApplicationState state;
                try
                {
                    state = ApplicationState.valueOf(inputState);
                }
                catch (IllegalArgumentException ex)
                {
                    // A known type with an unknown state name is kept and marked noState.
                    state = ApplicationState.noState;
                }
                this.applicationStates.put(type, state);
            }
        }

        // These two booleans close the record, mirroring the last two writes in writeObject.
        this.stateCorrectionRequired = inputStream.readBoolean();
        this.initialSyncMsg = inputStream.readBoolean();
    }
}
