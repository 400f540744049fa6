/*
 * Message with a single public name field; the empty constructor leaves it null until a caller
 * sets it.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", justification = "01/25/15:Intentional:dwaynew")
public class ActivateCfw {
	public String name;

	public ActivateCfw() {
	}

}
