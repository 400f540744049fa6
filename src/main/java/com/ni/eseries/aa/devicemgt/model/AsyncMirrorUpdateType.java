/*
 * Actions an asynchronous mirror update request can ask for.
 */
package com.ni.eseries.aa.devicemgt.model;

import java.io.Serializable;

public enum AsyncMirrorUpdateType implements Serializable{
    suspend, resume, roleChange, synchronize;
}
