/*
 * Abstract bounds of an axis dimension, with a format that subclasses can use to turn text into
 * values.
 */
package com.gp.client.chart.axis.axis;

import java.text.Format;
import java.text.ParseException;

/** This class stores (if exists) the limits of a dimension */
public abstract class MxAxisRange {

        protected Format parseFormat;

        /**
         * A string the format cannot parse gives null instead of an exception.
         */
        protected final Object parseString(String s) {
            try{
                return (parseFormat.parseObject(s));
            }catch( ParseException e ){
                return null;
            }
        }


        public abstract boolean isEmpty();

        public final Format getParseFormat() {
            return parseFormat;
        }

        public abstract double max();

        public abstract double min();

        public final double range(){
            return max() - min();
        }

}
