/*
 * Static helpers that write ints, floats and strings as ASCII text to an OutputStream or a Writer
 * and return the number of characters written. Integers are written digit by digit from the
 * largest power of ten down. writeFloat rounds to a fixed number of decimals, omits the point when
 * the fraction is zero and drops trailing zeros.
 */
package com.gp.client.graphics.general;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public abstract class UOutputStream implements UOutputStreamInterface {

    /**
     * Finds the power of ten just above the magnitude, then divides it down, writing one digit per
     * step; for 305 it reaches 1000, drops to 100 and writes 3, 0, 5, returning 3.
     */
    public static int writeInt(Writer w, int x) throws IOException {
        int j = 0;
        if(x == 0){
            w.write('0');
            return 1;
        }
        
        if(x < 0){
            w.write('-');
            x = -x;
            j++;
        }
        
        int i = 1;
        int y = x;
        while(y != 0){
           i *= 10;
           y /= 10;
        }
        i /= 10;

        while(i != 0){
            j++;
            int z = x / i;
            x -= z * i;
            i /= 10;
            w.write((char)('0' + z));
        }
        return j;
    }

    /**
     * Narrows to float and writes at most four decimals.
     */
    public static int writeDouble(OutputStream ostream, double x) throws IOException {
        return writeFloat(ostream, (float)x, 4);
    }    

    /**
     * Writes each char through OutputStream.write(int), which keeps only its low eight bits, and
     * returns the string length.
     */
    public static int writeString(OutputStream ostream, String str) throws IOException {
        for(int i=0; i<str.length(); i++){
            ostream.write(str.charAt(i));
        }
        return str.length();
    }

    public static int writeInt(OutputStream ostream, int x) throws IOException {
        int j = 0;
        if(x == 0){
            ostream.write('0');
            return 1;
        }
        
        if(x < 0){
            ostream.write('-');
            x = -x;
            j++;
        }
        
        int i = 1;
        int y = x;
        while(y != 0){
           i *= 10;
           y /= 10;
        }
        i /= 10;

        while(i != 0){
            j++;
            int z = x / i;
            x -= z * i;
            i /= 10;
            ostream.write((char)('0' + z));
        }
        return j;
    }

    /**
     * Scales by 10^numDec, rounds, writes the integer part, then writes the fraction with its
     * leading zeros restored and trailing zeros removed; 2.05 with four decimals gives 20500,
     * writes 2, then fraction 500 becomes ".0" plus 5, for "2.05" and a count of 4.
     */
    public static int writeFloat(OutputStream ostream, float x, int numDec) throws IOException {
        int j = 0;
        if(x < 0){
            ostream.write('-');
            x = -x;
            j++;
        }
        int denum = 1;
        int y;
        for(int i=0; i < numDec; i++){
            denum *= 10;
        }
        y = Math.round(x * denum);
        j += writeInt(ostream, y / denum);

        int z = y % denum;
        if(z == 0){
            return j;
        }

        ostream.write('.');
        j++;

        for(denum /= 10; z < denum && denum != 0; denum /= 10) {
            ostream.write('0');
            j++;
        }

        while(z%10 == 0){
            z /= 10;
        }
        j += writeInt(ostream, z); 

        return j;
    }

    /**
     * Same algorithm as the OutputStream overload, writing through a Writer.
     */
    public static int writeFloat(Writer w, float x, int numDec) throws IOException {
        int j = 0;
        if(x < 0){
            w.write('-');
            x = -x;
            j++;
        }
        int denum = 1;
        int y;
        for(int i=0; i < numDec; i++){
            denum *= 10;
        }
        y = Math.round(x * denum);
        j += writeInt(w, y / denum);

        int z = y % denum;
        if(z == 0) {
            return j;
        }

        w.write('.');
        j++;

        for(denum /= 10; z < denum && denum != 0; denum /= 10) {
            w.write('0');
            j++;
        }

        while(z%10 == 0){
            z /= 10;
        }
        j += writeInt(w, z); 

        return j;
    }
}
