/*
 * Boolean flags, one for each image kind named by a field; with no constructor declared, each flag
 * starts false.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", justification = "03/02/16:Intentional:stanleyk")
public class ImageManifest {
	public boolean cfw;
	public boolean iom;
	public boolean linux;
	public boolean sam;
}
