package com.prilavia.date.adapter;

import java.util.List;

/**
 * Simple wheel adapter
 * 
 */
public class ListWheelAdapter<T> implements WheelAdapter {

    /** The default length */
    public static final int DEFAULT_LENGTH = -1;

    // items
    private List<T> items;
    // length
    private int length;
    
    /**
     * Constructor
     * @param items the items
     */
    public ListWheelAdapter(List<T> items) {
        this(items, DEFAULT_LENGTH);
    }

    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ListWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }
    
    /**
     * An index above the size is clamped to the size, which still fails the range check. Any
     * out-of-range index, negative included, gets the four-space placeholder instead of null.
     */
    public String getItem(int index) {
    	if(index > items.size())
    	{
    		index = items.size();
    	}
        if (index >= 0 && index < items.size()) {
        	
            return items.get(index).toString();
        }
                                                        
        return "    ";
    }

    public int getItemsCount() {
        return items.size();
    }
    
    public int getMaximumLength() {
        return length;
    }

}
