/*
 * Download start request: the constructor presets name, client, role and staged, and creates a
 * Streams whose two longs start at 0, so streams is non-null after construction.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "Fields may not be read by routine which created the message.")
public class InitiateDownload {

	public String name;
	public String client;
	public String role;
	public String staged;
	public Streams streams;

	public InitiateDownload(){
		name = "Initiate Download";
		client = "REST-API";
		role = "primary";
		staged = "true";
		streams = new Streams();
	}
	
}
