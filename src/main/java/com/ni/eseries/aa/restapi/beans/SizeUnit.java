/*
 * Converts sizes between a unit and bytes by powers of two, where each constant holds the
 * exponent: gb.toBytes(2) is 2^30 × 2 = 2147483648, and gb.fromBytes(1073741824) is 1.0.
 */
package com.ni.eseries.aa.restapi.beans;

public enum SizeUnit {
    bytes(0), b(0), kb(10), mb(20), gb(30), tb(40), pb(50), eb(60), zb(70), yb(80);

    private int multiplier;

    SizeUnit(int multiplier) {
        this.multiplier = multiplier;
    }

    public int getMultuple() {
        return this.multiplier;
    }

    public long toBytes(long val) {
        return Math.round(Math.pow(2d, this.getMultuple()) * val);
    }

    public double fromBytes(long val) {
        return Math.pow(2d, bytes.getMultuple() - this.getMultuple()) * val;
    }

    public double fromBytes(double val) {
        return Math.pow(2d, bytes.getMultuple() - this.getMultuple()) * val;
    }
}
