package com.prilavia.date.adapter;

import com.prilavia.date.been.discover.Categary;

import java.util.List;

/**
 * Wheel adapter showing question tags with their progress
 * 
 */
public class QuestionTagWheelAdapter<T> implements WheelAdapter {

    /** The default items length */
    public static final int DEFAULT_LENGTH = -1;

    // items
    private List<Categary> items;
    // length
    private int length;

    /**
     * Constructor
     * @param items the items
     */
    public QuestionTagWheelAdapter(List<Categary> items) {
        // Uses DEFAULT_LENGTH (-1), which the WheelAdapter contract treats as no maximum length.
        this(items, DEFAULT_LENGTH);
    }

    /**
     * Constructor
     * 
     * @param items
     *            the items
     * @param length
     *            the max items length
     */
    public QuestionTagWheelAdapter(List<Categary> items, int length) {
        this.items = items;
        this.length = length;
    }

    /*
     * Formats the tag as "name(done/total)".
     */
    public String getItem(int index) {
        // An index outside the list gives null instead of an exception.
        if (index >= 0 && index < items.size()) {
            try{
            Categary tag = items.get(index);
            // Example: tag "Travel" with 2 of 5 done gives "Travel(2/5)".
            return tag.getTag_str()+"("+tag.getTagCountDone()+"/"+tag.getTagCount()+")";
            }catch(Exception e){
                // Any exception while formatting an entry also gives null.
                return null;
            }
        }
        return null;
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getMaximumLength() {
        return length;
    }
}
