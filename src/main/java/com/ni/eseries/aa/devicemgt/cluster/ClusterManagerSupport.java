/*
 * JMX adapter that renders a ClusterManager's state as text for a management console. Getters
 * return enum names, and each show method builds multi-line text or returns a fixed fallback line
 * when its data is null or empty. shutdown stops the whole factory through its static methods. The
 * manager reference is fixed at construction, so after stop this bean still reads the old manager.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.FastDateFormat;

public class ClusterManagerSupport implements ClusterManagerSupportMBean
{
    /**
     * FastDateFormat is thread-safe, so one shared instance can serve concurrent JMX calls. It
     * uses the short date style with the long time style.
     */
    protected static final FastDateFormat DATE_FORMATTER =
        FastDateFormat.getDateTimeInstance(FastDateFormat.SHORT, FastDateFormat.LONG);

    private ClusterManager clusterManager;

    ClusterManagerSupport(ClusterManager clusterManager)
    {
        this.clusterManager = clusterManager;
    }

    public String getManagerType()
    {
        // Reveals whether the real or stub implementation is installed, for example
        // "ClusterManagerStub".
        return clusterManager.getClass().getSimpleName();
    }

    @Override
    public String getControllerId()
    {
        return clusterManager.getControllerId().name();
    }

    @Override
    public String getDeviceMode()
    {
        return clusterManager.getDeviceMode().name();
    }

    @Override
    public String getInDom0()
    {
        return Boolean.toString(clusterManager.isInDom0());
    }

    @Override
    public String getCurrentState()
    {
        return clusterManager.getCurrentState().name();
    }

    /**
     * The getClusterManager call only probes for initialization: it throws IllegalStateException
     * when no instance exists, which becomes "not running". stop then shuts down and clears the
     * instance.
     */
    public String shutdown()
    {
        String status;
        try
        {
            ClusterManagerFactory.getClusterManager();
            ClusterManagerFactory.stop();
            status = "ok";
        }
        catch (IllegalStateException ex)
        {
            status = "not running";
        }

        return status;
    }

    /**
     * Lists every ApplicationType in declaration order and prints N/A where the manager returns
     * null.
     */
    public String showApplicationStates()
    {
        StringBuilder buf = new StringBuilder();
        for (ApplicationType appType: ApplicationType.values())
        {
            buf.append(appType.name());
            buf.append(": ");
            ApplicationState state = clusterManager.getApplicationState(appType);
            if (state == null)
            {
                buf.append("N/A");
            }
            else
            {
                buf.append(state.name());
            }
            buf.append("\n");
        }
        return buf.toString();
    }

    public String showLastHeartbeat()
    {
        HeartbeatMessage message = clusterManager.getLastHeartbeat();
        if (message == null)
        {
            return "No heartbeat message sent to peer\n";
        }

        StringBuilder buf = new StringBuilder();
        buf.append("Last Heartbeat Message:\n");

        addHeartbeatMessage(buf, message);

        return buf.toString();
    }

    public String showLastPeerHeartbeat()
    {
        HeartbeatMessage message = clusterManager.getLastPeerHeartbeat();
        if (message == null)
        {
            return "No peer heartbeat message received\n";
        }

        StringBuilder buf = new StringBuilder();
        buf.append("Last Peer Heartbeat Message:\n");

        addHeartbeatMessage(buf, message);

        return buf.toString();
    }

    /**
     * Walks ControllerId in enum order and skips unknown, so ctrlA and ctrlB are always listed.
     * For example, a map holding only ctrlA prints "Not available" under ctrlB.
     */
    public String showControllerStates()
    {
        Map<ControllerId, ClusterControllerState> states =clusterManager.getControllerStates();
        if (states == null || states.isEmpty())
        {
            return "Controller states not available\n";
        }

        StringBuilder buf = new StringBuilder();
        buf.append("Cluster Controller States:\n");
        for (ControllerId ctrlId: ControllerId.values())
        {
            if (ctrlId == ControllerId.unknown)
            {
                continue;
            }
            buf.append("  Controller ");
            buf.append(ctrlId.name());
            buf.append("\n");

            ClusterControllerState state = states.get(ctrlId);
            if (state == null)
            {
                buf.append("    Not available\n");
            }
            else
            {
                buf.append("    Active          : ");
                buf.append(state.isActive());
                buf.append("\n");
                buf.append("    Quiesced        : ");
                buf.append(state.isQuiesced());
                buf.append("\n");
                buf.append("    Status          : ");
                buf.append(state.getControllerStatus().name());
                buf.append("\n");
                buf.append("    T10 PI Lockdown : ");
                buf.append(state.isT10PiLockdown());
                buf.append("\n");
                buf.append("    T10 Service Mode: ");
                buf.append(state.isT10PiServiceMode());
                buf.append("\n");
            }
        }

        return buf.toString();
    }

    /**
     * Pads each key to the longest key's length so the colons line up. Keys "ab" and "abcd" give "
     * ab  : true" and "  abcd: false", in the map's key-set iteration order.
     */
    public String showSystemStates()
    {
        StringBuilder buf = new StringBuilder();

        Map<String, Boolean> systemStateMap = clusterManager.getSystemStates();
        if (systemStateMap == null || systemStateMap.isEmpty())
        {
            return "System states not available\n";
        }

        buf.append("Cluster System States:\n");

        int maxKeyLen = 0;
        Set<String> keys = systemStateMap.keySet();
        for (String key: keys)
        {
            if (key.length() > maxKeyLen)
            {
                maxKeyLen = key.length();
            }
        }

        for (String key: keys)
        {
            buf.append("  ");
            int len = key.length();
            buf.append(key);
            while (len < maxKeyLen)
            {
                buf.append(" ");
                len++;
            }
            buf.append(": ");
            // StringBuilder.append prints a null Boolean value as "null".
            buf.append(systemStateMap.get(key));
            buf.append("\n");
        }

        return buf.toString();
    }

    /**
     * Prints the timestamp and its age in whole seconds using integer division, so a message sent
     * 2500 ms ago shows "2 seconds ago". A timestamp ahead of the local clock gives a negative
     * age.
     */
    private void addHeartbeatMessage(StringBuilder buf, HeartbeatMessage message)
    {
        long timestamp = message.getTimestamp();
        buf.append("  Timestamp           : ");
        buf.append(DATE_FORMATTER.format(timestamp));
        buf.append(" (");
        long diff = System.currentTimeMillis() - timestamp;
        buf.append(Long.toString(diff / 1000));
        buf.append(" seconds ago)\n");
        buf.append("  Origin Ctrl         : ");
        buf.append(message.getOriginController().name());
        buf.append("\n");
        buf.append("  Cluster Mgr State   : ");
        buf.append(message.getClusterMgrState().name());
        buf.append("\n");

        Map<ApplicationType, ApplicationState> applicationStates = message.getApplicationStates();
        buf.append("  Application States  : ");
        // The first application entry follows the label directly. Later entries are padded with 24
        // spaces, the width of "  Application States  : ", so their values align under the first
        // one.
        boolean indent = false;
        for (ApplicationType appType: ApplicationType.values())
        {
            if (indent)
            {
                buf.append("                        ");
            }
            buf.append(appType.name());
            buf.append(": ");
            // An application missing from the message's map prints N/A; the map itself must be
            // non-null.
            ApplicationState state = applicationStates.get(appType);
            if (state == null)
            {
                buf.append("N/A");
            }
            else
            {
                buf.append(state.name());
            }
            buf.append("\n");
            indent = true;
        }

        buf.append("  Correction Required : ");
        buf.append(message.isStateCorrectionRequired());
        buf.append("\n");
        buf.append("  Initial Sync Message: ");
        buf.append(message.isInitialSyncMsg());
        buf.append("\n");
    }
}
