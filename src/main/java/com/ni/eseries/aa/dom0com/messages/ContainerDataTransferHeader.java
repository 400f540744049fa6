package com.ni.eseries.aa.dom0com.messages;

/**
 *  Used to download container files
 *
 */
public class ContainerDataTransferHeader extends DataTransferHeader {
	public String simplexDownload;

	/**
	 * The implicit super() runs first, so name is already set here.
	 */
	public ContainerDataTransferHeader() {
		this.simplexDownload = "true";
	}

}
