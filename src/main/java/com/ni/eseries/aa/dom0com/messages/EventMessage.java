/*
 * Holder for event fields, all strings except image_manifest; with no constructor declared, every
 * field starts null.
 */
package com.ni.eseries.aa.dom0com.messages;

public class EventMessage {
	public String name;
	public String time;
	public String message;
	public ImageManifest image_manifest;
	public String abort;
	public String statusIndicator;
	public String sender;
	public String reboot_expected;
	public String image_name;
	public String source;
	

}
