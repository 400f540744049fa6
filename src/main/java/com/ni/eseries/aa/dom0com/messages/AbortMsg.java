/*
 * The constructor presets the message's only field, name, to "Abort".
 */
package com.ni.eseries.aa.dom0com.messages;

public class AbortMsg {
	public String name;
	public AbortMsg() {
		this.name = "Abort";
	}
}
