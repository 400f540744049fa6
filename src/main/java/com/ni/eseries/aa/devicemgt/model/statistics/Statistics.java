/*
 * Plain text constants shared by the statistics API documentation. Fields of an interface are
 * implicitly public static final, and these string constants are inlined at compile time into the
 * code that reads them. ANALYZED_USAGE_NOTES_EMPTY_LIST is joined from two other constants, so
 * editing either piece changes the combined note as well.
 */
package com.ni.eseries.aa.devicemgt.model.statistics;

public interface Statistics {
	public static final String ANALYZED_USAGE_NOTES = "This API requires at least two prior collections worth of raw statistics data "
			+ "in order to provide an analyzed result. ";

	public static final String EMPTY_LIST_RETURN = "If we have not yet collected at least two relevant statistics snapshots from "
			+ "the storage-system, the result will be an empty list.";

	public static final String LIMITED_USAGE = "some fields may not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.";
	
	/**
	 * Same caveat as LIMITED_USAGE, worded for a single field instead of some fields.
	 */
	public static final String LIMITED_USAGE_FIELD = "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.";

	/**
	 * The first piece ends with a space, which keeps the two sentences apart after concatenation.
	 */
	public static final String ANALYZED_USAGE_NOTES_EMPTY_LIST = ANALYZED_USAGE_NOTES + EMPTY_LIST_RETURN;

	public static final String RAW_USAGE_NOTES = "This API will either retrieve a cached, previously collected statistics snapshot (default),"
			+ " or it will attempt to retrieve the statistics from the storage-system directly. If no previous statistics collections have "
			+ "been successful or have occurred, the statistics will be retrieved directly from the storage-system.";

	public static final String PARAM_USE_CACHE_DESC = "When true, the statistics data will be returned from the cache. If there is no data in the cache then the storage system will be queried directly for the statistics data.";

	public static final String ERROR_GENERIC_422= "Failure retrieving the requested statistics";
}
