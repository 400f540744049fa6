/*
 * Member roles chosen when creating an asynchronous mirror member.
 */
package com.ni.eseries.aa.devicemgt.model;

import java.io.Serializable;

public enum AsyncMirrorMemberCreateType implements Serializable{
    primary, secondary, unknown;
}
