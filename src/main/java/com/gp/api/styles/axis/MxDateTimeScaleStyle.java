/*
 * Configures a date-time axis scale through major and minor tick settings, each made of a
 * CalendarUnit and a step. CalendarUnit wraps a java.util.Calendar field number: range gives a
 * fixed count per unit, align moves a Calendar back to the start of its step interval and zeroes
 * finer fields, and isAligned tests whether a Calendar already sits on such a boundary.
 */
package com.gp.api.styles.axis;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;

import java.util.Calendar;

public class MxDateTimeScaleStyle extends MxStructure {

    /**
     * Each constant stores a Calendar field number as its value; Day uses DAY_OF_YEAR rather than
     * DATE, so day steps count from the start of the year.
     */
    public static class CalendarUnit extends MxConstants {

        private CalendarUnit(final int value, final String name) {
            super(value, name);
        }
        public final static CalendarUnit
                YEAR = new CalendarUnit(Calendar.YEAR, "Year"),
                MONTH = new CalendarUnit(Calendar.MONTH, "Month"),
                WEEK = new CalendarUnit(Calendar.WEEK_OF_YEAR, "Week"),
                DATE = new CalendarUnit(Calendar.DAY_OF_YEAR, "Day"),
                HOUR = new CalendarUnit(Calendar.HOUR_OF_DAY, "Hour"),
                MINUTE = new CalendarUnit(Calendar.MINUTE, "Minute"),
                SECOND = new CalendarUnit(Calendar.SECOND, "Second"),
                MILLISECOND = new CalendarUnit(Calendar.MILLISECOND, "Millisecond");

        /**
         * Returns a fixed count per unit: 12 for Month and Hour, 7 for Day, 13 for Week, 60 for
         * Minute and Second, and 10 otherwise, which covers Year and Millisecond.
         */
        public int range() {
            switch (value) {
                case Calendar.MONTH:
                    return 12;
                case Calendar.DATE:
                case Calendar.DAY_OF_YEAR:
                    return 7;
                case Calendar.WEEK_OF_YEAR:
                case Calendar.WEEK_OF_MONTH:
                    return 13;
                case Calendar.HOUR_OF_DAY:
                    return 12;
                case Calendar.MINUTE:
                case Calendar.SECOND:
                    return 60;
            }
            return 10;
        }

        /**
         * Moves cal back to the start of the step interval that contains it. The first switch
         * clears the date parts below the unit, with YEAR falling through into MONTH. The second
         * switch clears the time of day, with cases falling through down to milliseconds. The
         * third switch snaps the unit's own field back to a step boundary.
         */
        public void align(final Calendar cal, final int step) {
            // cal is changed in place; a step of zero throws ArithmeticException from the division
            // and remainder in the third switch.
            switch (value) {
                case Calendar.YEAR:
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                    cal.set(Calendar.DATE, 1);
                case Calendar.MONTH:
                    cal.set(Calendar.DATE, 1);
                    break;
                // Weeks snap back to the calendar's first day of week: with Sunday first and a
                // Wednesday date, fd 1 minus cd 4 moves back 3 days; with Monday first and a
                // Sunday date, fd 2 minus cd 1 minus 7 moves back 6 days to the Monday before.
                case Calendar.WEEK_OF_YEAR:
                case Calendar.WEEK_OF_MONTH:
                    final int fd = cal.getFirstDayOfWeek();
                    final int cd = cal.get(Calendar.DAY_OF_WEEK);
                    if (cd > fd) {
                        cal.add(Calendar.DATE, fd - cd);
                    } else if (cd < fd) {
                        cal.add(Calendar.DATE, fd - cd - 7);
                    }
            }
            switch (value) {
                case Calendar.YEAR:
                case Calendar.MONTH:
                case Calendar.WEEK_OF_YEAR:
                case Calendar.WEEK_OF_MONTH:
                case Calendar.DATE:
                case Calendar.DAY_OF_YEAR:
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                case Calendar.HOUR_OF_DAY:
                    cal.set(Calendar.MINUTE, 0);
                case Calendar.MINUTE:
                    cal.set(Calendar.SECOND, 0);
                case Calendar.SECOND:
                    cal.set(Calendar.MILLISECOND, 0);
                    break;
            }
            switch (value) {
                case Calendar.WEEK_OF_YEAR:
                case Calendar.WEEK_OF_MONTH: {
                    // Week numbers start at 1, so t counts weeks past the last step multiple; week
                    // 8 with step 3 gives t of 1 and moves back seven days into week 7.
                    int t = (cal.get(value) - 1) % step;
                    if (t != 0) {
                        // step back to the previous multiple of the week step
                        cal.add(Calendar.DATE, -t * 7);
                    }
                }
                break;
                case Calendar.DATE:
                case Calendar.DAY_OF_YEAR:
                    // DAY_OF_YEAR is also 1-based: day 10 with step 7 gives 9 / 7 * 7 + 1 = 8.
                    cal.set(value, (cal.get(value) - 1) / step * step + 1);
                    break;
                default:
                    // Year, Month, Hour, Minute, Second and Millisecond snap with zero-based
                    // arithmetic: hour 17 with step 6 gives 17 / 6 * 6 = 12, and month index 10
                    // with step 3 gives 9.
                    cal.set(value, cal.get(value) / step * step);
                    break;
            }
        }

        /**
         * Reads gc without changing it. The first switch tests the unit's own field against step,
         * plus January for Year, the first date for Month and the first weekday for weeks; the
         * second switch falls through so that hour, minute, second and millisecond must be zero
         * from the unit's level down.
         */
        public boolean isAligned(final Calendar gc, final int step) {
            final int t = gc.get(value);
            // Millisecond has a case in neither switch, so it is always reported as aligned.
            switch (value) {
                case Calendar.YEAR:
                    if (t % step != 0 || gc.get(Calendar.MONTH) != Calendar.JANUARY) {
                        return false;
                    }
                    break;
                case Calendar.MONTH:
                    if (t % step != 0 || gc.get(Calendar.DATE) != 1) {
                        return false;
                    }
                    break;
                case Calendar.WEEK_OF_YEAR:
                case Calendar.WEEK_OF_MONTH:
                    if ((t - 1) % step != 0) {
                        return false;
                    }
                    if (gc.get(Calendar.DAY_OF_WEEK) != gc.getFirstDayOfWeek()) {
                        return false;
                    }
                    break;
                case Calendar.DATE:
                case Calendar.DAY_OF_YEAR:
                    if ((t - 1) % step != 0) {
                        return false;
                    }
                    break;
                case Calendar.HOUR_OF_DAY:
                case Calendar.MINUTE:
                case Calendar.SECOND:
                    if (t % step != 0) {
                        return false;
                    }
            }
            switch (value) {
                case Calendar.YEAR:
                case Calendar.MONTH:
                case Calendar.WEEK_OF_YEAR:
                case Calendar.WEEK_OF_MONTH:
                case Calendar.DATE:
                case Calendar.DAY_OF_YEAR:
                    if (gc.get(Calendar.HOUR_OF_DAY) != 0) {
                        return false;
                    }
                case Calendar.HOUR_OF_DAY:
                    if (gc.get(Calendar.MINUTE) != 0) {
                        return false;


                    }
                case Calendar.MINUTE:
                    if (gc.get(Calendar.SECOND) != 0) {
                        return false;
                    }
                case Calendar.SECOND:
                    if (gc.get(Calendar.MILLISECOND) != 0) {
                        return false;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Both major and minor ticks default to the Day unit with a step of 1.
     */
    public CalendarUnit majorUnit = CalendarUnit.DATE;
    public int majorStep = 1;
    public CalendarUnit minorUnit = CalendarUnit.DATE;
    public int minorStep = 1;
}
