/*
 * Enumerates the RAID levels a configuration can name: 0, 1, 3, 5 and 6.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

public enum RaidLevel {
    raid0,
    raid1,
    raid3,
    raid5,
    raid6
}
