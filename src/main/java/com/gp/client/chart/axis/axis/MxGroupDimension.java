/*
 * Splits each input string at the first occurrence of the separator into an optional group prefix
 * and a label, and maps label indexes to evenly spaced positions along the dimension's extent. The
 * constructor fills both arrays once, map stores the per-slot step that sizeAt returns, and
 * getLabelPosition turns an index or a matching label text into a position. Bucketed dimensions
 * centre each label in its slot; unbucketed ones place the first and last labels at the two ends.
 */
package com.gp.client.chart.axis.axis;

import com.gp.MxResourceRepository;
import com.gp.client.text.MxAxisRenderer;

import java.util.ArrayList;

public class MxGroupDimension extends MxDimension  {

    private final boolean bIsBucketed;

    private int step;

    private char[][] labelArray;

    private char[][] groupArray;

    public MxGroupDimension(String[] stringArray,
                            boolean bIsBucketed,
                            String separator) {

        super();

        this.bIsBucketed = bIsBucketed;        

        ArrayList arrayList = new ArrayList();

        // Without a separator every string becomes a label unchanged, and the group array stays
        // null.
        if(separator == null || separator.length() == 0) {

            for(int a = 0; a < stringArray.length; a++) {

                arrayList.add(stringArray[a].toString().toCharArray());
            }

            labelArray = 
            (char[][])arrayList.toArray(
                new char[arrayList.size()][]);
        }
        else {

            labelArray = new char[stringArray.length][];

            groupArray = new char[stringArray.length][];

            for(int a = 0; a < stringArray.length; a++) {

                String test = stringArray[a];

                int pos = test.indexOf(separator);

                // A string lacking the separator gets a null group entry and keeps its whole text
                // as the label.
                groupArray[a] = 
                    (pos == -1 ? null : test.substring(0, pos).toCharArray());

                String labelStr = 
                    (pos == -1 ? test : test.substring(
                                            pos + separator.length()));

                labelArray[a] = labelStr.toCharArray();
            }
        }
    }

    /**
     * Searches linearly, comparing char by char; the first equal label wins, and an unknown label
     * raises a runtime exception.
     */
    public int getLabelPosition(String labelStr) {

        int len = labelStr.length();

        label_:
        for(int a = 0; a < labelArray.length; a++) {

            if(len != labelArray[a].length) {

                continue;
            }

            for(int b = 0; b < len; b++) {

                if(labelArray[a][b] != labelStr.charAt(b)) {

                    continue label_;
                }
            }

            return getLabelPosition(a);
        }

        throw MxResourceRepository.runtimeException(
                "%Error.Invalid.Label", "Invalid label: %",
                labelStr);
    }

    public char[][] getLabelArray(MxAxisRenderer axisRenderer) {

        return labelArray;
    }

    public char[][] getGroupArray(MxAxisRenderer axisRenderer) {

        return groupArray;
    }

    public int getLabelPosition(int position) {

        int modulus;
            
        int startOffset;

        if(bIsBucketed) {

            modulus = labelArray.length;

            // Bucketed example: 4 labels over an extent of 400 give a modulus of 4 and an offset
            // of 400/4/2 = 50, so index 1 lands at 1*400/4+50 = 150; unbucketed, the modulus is 3
            // and index 1 lands at 133.
            startOffset = extent() / modulus / 2;
        }
        else {

            modulus = labelArray.length - 1;

            startOffset = 0;
        }
        
        return position * extent() / Math.max(modulus, 1) + startOffset;
    }    

    public int getPositionX(int index) {

        return getLabelPosition(index);
    }

    public void map(int extent) {

        super.map(extent);

        int extent2 = 
            bIsBucketed ? labelArray.length :
                          labelArray.length - 1;

        // Math.max keeps a single unbucketed label from dividing by zero.
        step = extent / Math.max(extent2, 1);
    }    

    public boolean isGroupDimension() {

        return true;
    }

    public boolean isBucketed() {

        return bIsBucketed;
    }

    public final int getLabelCount() {

        return labelArray.length;
    }

    public final char[] getLabel(int index) {

        return labelArray[index];
    }

    public int sizeAt(int index) {

        return step;
    }
}
