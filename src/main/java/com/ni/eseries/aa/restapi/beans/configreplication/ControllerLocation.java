/*
 * Names the two controller positions, a and b.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

public enum ControllerLocation {
    a,
    b
}
