/*
 * Walks an inclusive range of IPv4 addresses, given as dotted strings, and yields an InetAddress
 * for each step. BitAddr keeps four octets as ints, increments them with carry and orders them
 * octet by octet from the left. Stepping never produces a last octet of 0 or 255. The copy
 * constructor shares start and end but copies the position.
 */
package com.ni.eseries.aa.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class InetV4AddrRangeIterator extends InetAddrRangeIterator
{
	private final BitAddr start;
	private final BitAddr end;
	private BitAddr current;

	public InetV4AddrRangeIterator(String start, String end)
	{
		this.start = new BitAddr(start);
		this.end = new BitAddr(end);
		current = new BitAddr(this.start);
	}

	public InetV4AddrRangeIterator(InetV4AddrRangeIterator iterator)
	{
		this.start = iterator.start;
		this.end = iterator.end;
		current = new BitAddr(iterator.current);
	}

	@Override
	public int count()
	{
		int ret = 0;
		while (hasNext()) {
			ret++;
			next();
		}
		current = new BitAddr(start);
		return ret;
	}

	@Override
	public boolean hasNext()
	{
		// A result below 1 means at or before end, so end itself is included.
		return current.compareTo(end) < 1;
	}

	@Override
	public InetAddress next()
	{
		// The position is read before stepping, so the address returned is the one from before the
		// step.
		String x = current.toString();
		current.increment();
		InetAddress ret;
		try {
			ret = InetAddress.getByName(x);
		} catch (UnknownHostException e) {
			// this should never happen, since the BitAddr class will throw an IllegalStateExeption if not an IPV4.
			ret = null;
		}
		return ret;
	}

	@Override
	public void remove()
	{
		//ignored
	}

	public static class BitAddr implements Comparable<BitAddr>
	{
		private final static int supportBytes = 4;

		/**
		 * Upper bound for the last octet; the other octets go up to 255.
		 */
		private final static int hibyte = 255 - 1;

		private int addr[];

		public BitAddr(BitAddr addr)
		{
			this.addr = Arrays.copyOf(addr.addr, addr.addr.length);
		}

		public BitAddr(String addrString)
		{
			// A string without exactly four parts throws IllegalStateException, and non-numeric
			// parts throw from parseInt; values are not range-checked.
			String addrParts[] = addrString.split("\\.");
			int len = addrParts.length;
			if (len != supportBytes) {
				throw new IllegalStateException(
						"Address must be 4 bytes");
			}
			addr = new int[addrParts.length];
			for (int i = 0; i < addr.length; i++) {
				addr[i] = Integer.parseInt(addrParts[i]);
			}
			// a range starting at .0 starts at .1 instead
			if (addr[3] == 0) {
				addr[3] = 1;
			}
		}

		public void increment()
		{
			for (int i = addr.length - 1; i >= 0; i--) {
				if (addr[i] < (i == addr.length - 1 ? hibyte : 255)) {
					addr[i] = addr[i] + 1;
					break;
				} else if (i == addr.length - 1) {
					addr[i] = 1;
				} else {
					addr[i] = 0;
				}
			}
		}

		@Override
		public int compareTo(BitAddr o)
		{
			if (addr.length != o.addr.length) {
				throw new IllegalStateException(
						"Must compare same byte length");
			}
			int ret = 0;
			for (int i = 0; i < addr.length; i++) {
				if (addr[i] < o.addr[i]) {
					ret = -1;
				} else if (addr[i] > o.addr[i]) {
					ret = 1;
				}
				if (ret != 0) {
					break;
				}
			}
			return ret;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(addr);
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			BitAddr other = (BitAddr) obj;
			if (!Arrays.equals(addr, other.addr))
				return false;
			return true;
		}

		@Override
		public String toString()
		{
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < addr.length; i++) {
				if (i != 0) {
					buf.append(".");
				}
				buf.append(addr[i]);
			}
			return buf.toString();
		}
	}

}
