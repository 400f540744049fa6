package com.ni.eseries.aa.discovery;

import java.net.InetAddress;
import java.util.Iterator;

/**
 * Walks the addresses of an inclusive range, in address order.
 */
public abstract class InetAddrRangeIterator implements Iterator<InetAddress>
{
	/**
	 * Counts the addresses of the whole range and leaves the iterator back at its start.
	 */
	public abstract int count();
}
