/*
 * Holds one controller management path. The slot alias, address, controller reference and port are
 * final, while the reachability flag can change after construction. The flag is volatile, so one
 * thread can update it and others see the change without locking. Equality and hashing ignore it,
 * so a path keeps its place in hash sets and maps while its reachability changes.
 */
package com.ni.eseries.aa.devicemgt.connection;

import java.net.InetAddress;
import java.util.Objects;

/**
 * An out-of-band management path to one controller of a storage system: the controller's slot
 * alias, its address, controller reference and ethernet port. Two paths are equal when they lead
 * to the same address, port and controller; whether the path is currently reachable is not part
 * of equality.
 */
public class ManagedPath {

    /**
     * Position of the controller: a is the lowest slot, b the other one.
     */
    public enum ControllerAlias {
        a, b
    }

    private final ControllerAlias slot;
    private final InetAddress ip;
    private final String controllerRef;
    private final int port;
    /**
     * Not part of equals or hashCode, so two objects for the same path compare equal even when one
     * is marked reachable and the other is not.
     */
    private volatile boolean accessible;

    /**
     * A path not yet probed; it counts as inaccessible until a connectivity check says otherwise.
     */
    public ManagedPath(ControllerAlias slot, InetAddress ip, String controllerRef, int port) {
        this(slot, ip, controllerRef, port, false);
    }

    public ManagedPath(ControllerAlias slot, InetAddress ip, String controllerRef, int port, boolean accessible) {
        this.slot = slot;
        this.ip = ip;
        this.controllerRef = controllerRef;
        this.port = port;
        this.accessible = accessible;
    }

    public ControllerAlias getSlot() {
        return slot;
    }

    public InetAddress getIp() {
        return ip;
    }

    public String getControllerRef() {
        return controllerRef;
    }

    public int getPort() {
        return port;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ManagedPath)) return false;
        ManagedPath that = (ManagedPath) o;
        // ip and controllerRef may be null and still compare equal to null; the enum slot compares
        // by reference.
        return port == that.port
                && slot == that.slot
                && Objects.equals(ip, that.ip)
                && Objects.equals(controllerRef, that.controllerRef);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal paths always hash alike.
        return Objects.hash(slot, ip, controllerRef, port);
    }

    @Override
    public String toString() {
        return "ManagedPath{" +
                "slot=" + slot +
                ", ip=" + ip +
                ", controllerRef='" + controllerRef + '\'' +
                ", port=" + port +
                ", accessible=" + accessible +
                '}';
    }
}
