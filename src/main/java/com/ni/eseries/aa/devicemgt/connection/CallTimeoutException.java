package com.ni.eseries.aa.devicemgt.connection;

/**
 * An exception that will be thrown when ever a call times out
 */
public class CallTimeoutException extends Exception {
	/**
	 * proc names the call that timed out and is placed in the message.
	 */
	public CallTimeoutException(String proc) {
		super("A timeout occurred calling " + proc + ".");
	}
}
