package com.ni.eseries.aa.restapi.beans;

/**
 * Identifies which controller should be used.
 */
public enum ControllerSelection {

    /**
     * Let the controller be chosen automatically.
     */
    auto,

    /**
     * Use controller 'a'
     */
    a,

    /**
     * Use controller 'b'
     */
    b
}
