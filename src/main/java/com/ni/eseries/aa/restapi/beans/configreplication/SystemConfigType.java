package com.ni.eseries.aa.restapi.beans.configreplication;

public enum SystemConfigType {
    /**
     * all stands for every other value. SystemConfigCapabilities never lists it itself.
     */
    all,
    pools,
    volumeGroups,
    volumes,
    hotSpares,
    arraySettings // system level settings, including media scan settings, cache config and enablement, etc.
}
