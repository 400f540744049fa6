package com.ni.eseries.aa.dom0com;

/**
 * This exception overrides Exception to provide access to the reason code 
 * which caused the UpgradeException
 */
public class UpgradeException extends Exception {

	/**
	 * Reason codes run from 1 to 7, and getReasonCode returns the one given to the constructor.
	 */
	public final static int EXC_UPGRADE_IN_PROGRESS = 1;

	public final static int EXC_UPGRADE_CANCELLED = 2;

	public final static int EXC_UPGRADE_TIMED_OUT = 3;

	public final static int EXC_UPGRADE_OVERFLOW = 4;

	public final static int EXC_UPGRADE_UNDERFLOW = 5;

	public final static int EXC_INVALID_BUFFER = 6;
	
	public final static int EXC_UPGRADE_NON_CONTIGUOUS_IMAGE = 7;

	private int m_Reason;

	public UpgradeException(int reasonCode, String message) {
		super(message);
		this.m_Reason = reasonCode;
	}

	public int getReasonCode() {
		return m_Reason;
	}
}
