/*
 * Unchecked exception with no message, cause or state of its own.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

public class JobCanceledException extends RuntimeException {
}
