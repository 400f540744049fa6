/*
 * Two long counts, cfw and nvsram_dlp, both 0 until set; InitiateDownload creates one for each
 * request.
 */
package com.ni.eseries.aa.dom0com.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "01/26/16:Intentional:lorenp")
public class Streams {
	public long cfw;
	public long nvsram_dlp;

}
