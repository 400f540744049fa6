/*
 * Four AutoSupport bundle states: notStarted, inProgress, completed and failed.
 */
package com.ni.eseries.aa.restapi.beans.asup;

public enum AutoSupportBundleStatus {

	notStarted,
	inProgress,
	completed,
	failed;
}
