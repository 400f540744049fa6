/*
 * The constructor sets name to "Complete" and leaves staged null, so staged carries a value only
 * once a caller assigns one.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "08/06/15:Intentional:dwaynew")
public class Completed {
	public String name;
	public String staged;

	public Completed(){
		this.name = "Complete";
		this.staged = null;
	}

}
