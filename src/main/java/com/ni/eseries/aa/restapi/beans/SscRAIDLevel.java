package com.ni.eseries.aa.restapi.beans;

public enum SscRAIDLevel {
	
	// numerals are not allowed as literals. start with "raid" prefix to conform to Java rules
	
	raid0,
    raid1,
    raid5,
    raid6,
    raidDiskPool,
    /**
     * This holds any level that none of the other constants name.
     */
    unknown;

}
