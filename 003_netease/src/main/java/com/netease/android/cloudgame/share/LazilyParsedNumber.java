/*
 * Wraps a numeric string and parses it only when a value is requested, so each call parses again.
 * Equality and hashing use the string itself. As a result, "1" and "1.0" are unequal even though
 * their numeric values match.
 */
package com.netease.android.cloudgame.share;

import java.math.BigDecimal;

public final class LazilyParsedNumber extends Number {
    public final String value;

    public LazilyParsedNumber(String value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        try {
            // "3000000000" fails parseInt, passes parseLong, and the cast wraps it to -1294967296.
            // "1.5" fails both and falls through to BigDecimal, which gives 1.
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(this.value);
            } catch (NumberFormatException notALong) {
                return (new BigDecimal(this.value)).intValue();
            }
        }
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            // The fallback truncates a decimal string, so "2.9" gives 2.
            return (new BigDecimal(this.value)).longValue();
        }
    }

    @Override
    public float floatValue() {
        // A string that cannot be parsed throws NumberFormatException, because there is no
        // fallback here.
        return Float.parseFloat(this.value);
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(this.value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LazilyParsedNumber)) {
            return false;
        } else {
            LazilyParsedNumber other = (LazilyParsedNumber) obj;
            return this.value == other.value || this.value.equals(other.value);
        }
    }
}
