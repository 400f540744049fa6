/*
 * Message whose constructor presets its only field, name, to "invalidate-staged".
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "Fields may not be read by routine which created the message.")
public class InvalidateMessage {

	public String name;

	public InvalidateMessage(){
		name = "invalidate-staged";
	}
	
}
