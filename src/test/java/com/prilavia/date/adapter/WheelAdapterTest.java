/*
 * Checks the two wheel adapters on their own, with no activity: item counts and the label at each
 * index, including indexes just outside the range.
 */
package com.prilavia.date.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WheelAdapterTest {

    @Test
    public void wheelsCountTheirItemsAndLabelEachIndex() {
        // The range 1 to 12 is inclusive, so it has 12 items; index 0 is formatted as "01", index
        // 11 as "12", and index 12, one past the end, gives null.
        NumericWheelAdapter months = new NumericWheelAdapter(1, 12, "%02d");
        assertEquals(12, months.getItemsCount());
        assertEquals("01", months.getItem(0));
        assertEquals("12", months.getItem(11));
        assertNull(months.getItem(12));
        // Without a format string the label is the plain number, counted from the start: index 5
        // from 1940 gives 1945.
        assertEquals("1945", new NumericWheelAdapter(1940, 2000).getItem(5));

        ArrayWheelAdapter<String> options = new ArrayWheelAdapter<String>(new String[] {"未婚", "离异"});
        assertEquals(2, options.getItemsCount());
        assertEquals("离异", options.getItem(1));
        // Both -1 and 2, which equals the array length, fall outside the array and give null
        // instead of an exception.
        assertNull(options.getItem(-1));
        assertNull(options.getItem(2));
    }
}
