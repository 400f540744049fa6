/*
 * Walks an inclusive range of IPv6 addresses, each written as eight colon-separated hex groups,
 * and hands out one InetAddress per step. The nested BitAddr holds the eight groups as ints. The
 * iterator keeps fixed start and end values and a mutable current: next() reads current and then
 * advances it, while hasNext() compares current with end. count() runs the same loop to the end
 * and then rewinds current to start, so calling it partway through restarts the walk.
 */
package com.ni.eseries.aa.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class InetV6AddrRangeIterator extends InetAddrRangeIterator {

    /**
     * Only current is ever incremented, so start and end stay fixed, which lets the copy
     * constructor share them.
     */
    private final BitAddr start;
    private final BitAddr end;
    private BitAddr current;

    public InetV6AddrRangeIterator(String start, String end) {
        this.start = new BitAddr(start);
        this.end = new BitAddr(end);
        // Copied so that advancing current never changes start, which count() rewinds to.
        this.current = new BitAddr(this.start);

    }
    public InetV6AddrRangeIterator(InetV6AddrRangeIterator iterator) {
        this.start = iterator.start;
        this.end = iterator.end;
        // A fresh copy of current, so the two iterators advance independently from the same
        // position.
        this.current = new BitAddr(iterator.current);
    }


    @Override
    public int count() {
        int ret=0;
        while (this.hasNext()) {
            ret+=1;
            this.next();
        }
        //reset
        this.current = new BitAddr(this.start);
        return ret;
    }

    @Override
    public boolean hasNext() {
        // compareTo returns -1, 0 or 1, so below 1 means current is at or before end, which
        // includes the end address.
        return this.current.compareTo(this.end)<1;
    }

    @Override
    public InetAddress next() {
        // The text is taken before incrementing, so the first call returns start itself.
        String x = this.current.toString();
        this.current.increment();
        InetAddress ret=null;
        try {
            // If the lookup throws UnknownHostException the caller gets null, but current has
            // already moved on.
            ret = InetAddress.getByName(x);
        } catch (UnknownHostException e) {
            //ignore
        }
        return ret;
    }

    @Override
    public void remove() {
    }


    /**
     * An eight-group address value that orders group by group from the left and can be advanced in
     * place.
     */
    public static class BitAddr implements Comparable<BitAddr> {
        private final static int supportBytes = 8; //Number of address groups supported
        /**
         * 0xffff, the largest value one group holds; increment carries past it.
         */
        private static int hibyte = Integer.parseInt("ffff", 16);
        private int[] addr;

        /* Copy constructor */
        public BitAddr(BitAddr addr) {
            this.addr = Arrays.copyOf(addr.addr, addr.addr.length);
        }

        public BitAddr(String addrString) {
            // Exactly eight parts are required, so the compressed '::' form is rejected: '::1'
            // splits into three parts and throws IllegalStateException. Each part is parsed as
            // hex, e.g. 'fe80' becomes 65152.
            String[] addrParts = addrString.split("\\:");
            int len = addrParts.length;
            if (len!=supportBytes) {
                throw new IllegalStateException("Address must be 8 bytes");
            }
            this.addr = new int[addrParts.length];
            for (int i=0; i<this.addr.length; i++) {
                this.addr[i] = Integer.parseInt(addrParts[i], 16);
            }
        }

        public void increment() {
            // Works from the rightmost group leftward, bumps the first group below ffff and stops
            // there; each full group passed on the way is reset before the carry moves left.
            for (int i = this.addr.length - 1; i>=0; i--) {
                if (this.addr[i] < hibyte) {
                    this.addr[i]++;
                    break;
                }
                else {
                    if (i == this.addr.length -1) {
                        this.addr[i]=1;
                    }
                    else {
                        this.addr[i]=0;
                    }
                }

            }
        }

        @Override
        public int compareTo(BitAddr o) {
            if (this.addr.length!=o.addr.length) {
                throw new IllegalStateException("Must compare same byte length");
            }
            int ret = 0;
            // The first differing group from the left decides, so 1:0:... sorts after 0:ffff:...
            for (int i=0; i<this.addr.length; i++) {
                if (this.addr[i]< o.addr[i]) {
                    ret=-1;
                }
                else if (this.addr[i]> o.addr[i]) {
                    ret=1;
                }
                if (ret!=0)
                    break;
            }
            return ret;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Hashes the group contents, matching equals, so equal addresses behave as one map
            // key.
            result = prime * result + Arrays.hashCode(addr);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            BitAddr other = (BitAddr) obj;
            if (!Arrays.equals(addr, other.addr)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<this.addr.length; i++) {
                if (i!=0) {
                    buf.append(":");
                }
                // Groups are written in lowercase hex with no leading zeros and no '::'
                // compression, e.g. fe80:0:0:0:0:0:0:1. next() passes this string to
                // InetAddress.getByName.
                buf.append(Integer.toHexString(this.addr[i]));
            }
            return buf.toString();
        }
    }
}
