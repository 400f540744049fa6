/*
 * The constructor fills name with "activate-cfw" and role with "primary"; callers may overwrite
 * either public field afterwards.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "08/16/15:Intentional:dwaynew")
public class ActivateMessage {
	public String name;
	public String role;
	public ActivateMessage(){
		name = "activate-cfw";
		role = "primary";
	}
}
