/*
 * Transfer header whose constructor fixes only name; the other fields stay null or 0 until set,
 * and PayloadEnum limits payloadType, with several constants deprecated.
 */
package com.ni.eseries.aa.dom0com.messages;

public class DataTransferHeader {

	public String name;
	public PayloadEnum payloadType;
	public long dataSize;
	public String staged;
	public String forwardToAlt;
	public String source;

	public DataTransferHeader() {
		this.name = "data-transfer-header";
	}

	public enum PayloadEnum {
		dom0_raw, dom0_tgz, RC_dl, veos_dlp, cba_tgz, cba_env, bundle, @ Deprecated cfw, @ Deprecated drivefw, @ Deprecated esmfw
	}

}
