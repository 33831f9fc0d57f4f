package com.prilavia.date.adapter;

import com.prilavia.date.been.common.BaseEntity;

import java.util.List;

/**
 * Wheel adapter that shows each entity's details text. The type parameter plays no part in it.
 */
public class EntityListWheelAdapter<T> implements WheelAdapter {

    /** The default length */
    public static final int DEFAULT_LENGTH = -1;

    // items
    private List<BaseEntity> items;
    // length
    private int length;
 
    /**
     * Constructor
     * @param items the items
     */
    public EntityListWheelAdapter(List<BaseEntity> items) {
        // Without an explicit length, -1 is stored and returned from getMaximumLength.
        this(items, DEFAULT_LENGTH);
    }

    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public EntityListWheelAdapter(List<BaseEntity> items, int length) {
        this.items = items;
        this.length = length;
    }
    
    public String getItem(int index) {
        // Indexes outside the list return null rather than throwing.
        if (index >= 0 && index < items.size()) {
        	
            return items.get(index).getDetails();
        }
        return null;
    }

    /** The row of the item with the entity's code; the first row where no item has it. */
    public int indexOf(BaseEntity entity) {
        for (int i = 0; entity != null && i < items.size(); i++) {
            if (items.get(i).getCode() == entity.getCode()) {
                return i;
            }
        }
        return 0;
    }

    public int getItemsCount() {
        return items.size();
    }
    
    public int getMaximumLength() {
        return length;
    }

}
