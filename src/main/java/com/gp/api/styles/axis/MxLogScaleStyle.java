package com.gp.api.styles.axis;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;

/**
 * Settings of a logarithmic axis scale.
 */
public class MxLogScaleStyle extends MxStructure {

    /**
     * How the labels of the powers of the base are written: as values (1000) or as exponents
     * of the base (10^3).
     */
    public static class LogScaleType extends MxConstants {

        /**
         * Private, so VALUE and EXPONENT are the only instances.
         */
        private LogScaleType(final int value, final String name) {
            super(value, name);
        }

        public final static int Value = 0, Exponent = 1;

        public final static LogScaleType VALUE = new LogScaleType(Value, "Value");
        public final static LogScaleType EXPONENT = new LogScaleType(Exponent, "Exponent");
    }

    /**
     * Labels are written as plain values by default.
     */
    public LogScaleType type = LogScaleType.VALUE;

    /**
     * Base of the logarithm; a base below 2 is taken as 10.
     */
    public int base = 10;

    public String toString() {
        // The base is shown as stored, so a base of 1 prints as "Value [1]".
        return type.toString() + " [" + base + "]";
    }

    public String toLocalizedString() {
        return type.toLocalizedString() + " [" + base + "]";
    }
}
