package com.ni.eseries.aa.restapi.beans;

/**
 * Commands to control a volume copy via the start/stop API.
 */
public enum VolumeCopyControlCommand {
    /**
     * Constant names are lowercase; name-based lookup such as Enum.valueOf is case-sensitive, so
     * renaming them changes which input matches.
     */
    start,
    stop;
}
