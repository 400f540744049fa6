/*
 * Builds a SanModelException of type controllerInaccessible for one controller, looking up its
 * slot in an object graph so that the reference and the slot travel together. Instances come only
 * from the static factories.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;

import javax.annotation.Nullable;

public class ControllerConnectionException extends SanModelException {

    private final String controllerRef;
    private final int controllerSlot;

    private ControllerConnectionException(ExceptionTypes type, Throwable cause, int controllerSlot, String controllerRef) {
        // The slot is passed to the base as text, for example "1", or "-1" when no controller
        // matched.
        super(type, cause, Integer.toString(controllerSlot), controllerRef);
        this.controllerRef = controllerRef;
        this.controllerSlot = controllerSlot;
    }

    public static ControllerConnectionException makeConnectionException(String controllerRef, ObjectBundle graph) {
        return makeConnectionException(controllerRef, graph, null);
    }

    public static ControllerConnectionException makeConnectionException(String controllerRef, ObjectBundle graph, @Nullable Throwable cause) {
        // This stays -1 when no controller in the graph has the reference. The loop does not
        // break, so the last match wins if references repeat. The reference must be non-null
        // because equals is called on it.
        int controllerSlot = -1;
        for(Controller c : graph.getController()) {
            if(controllerRef.equals(c.getControllerRef())) {
                controllerSlot = c.getPhysicalLocation().getSlot();
            }
        }
        return new ControllerConnectionException(ExceptionTypes.controllerInaccessible, cause, controllerSlot, controllerRef);
    }

    public String getControllerRef() {
        return controllerRef;
    }

    public int getControllerSlot() {
        return controllerSlot;
    }
}
