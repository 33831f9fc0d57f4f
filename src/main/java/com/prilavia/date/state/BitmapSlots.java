/*
 * Fixed-size set of bitmap slots with one selected slot, slot 0 at start. Observers hear only
 * about changes to the selected slot or a new selection, and receive its bitmap, or null after
 * setDefault or for an empty slot. Indexes outside 0 to size-1 throw
 * ArrayIndexOutOfBoundsException.
 */
package com.prilavia.date.state;

import android.graphics.Bitmap;

import java.util.Observable;

public final class BitmapSlots extends Observable {
    private Bitmap[] bitmaps;

    private int selectedIndex = 0;

    public BitmapSlots(int size) {
        bitmaps = new Bitmap[size];
    }

    public final void setBitmap(int index, Bitmap bitmap) {
        bitmaps[index] = bitmap;
        if (selectedIndex == index) {
            setChanged();
            notifyObservers(bitmap);
        }
    }

    public final void setDefault(int index) {
        bitmaps[index] = null;
        if (selectedIndex == index) {
            setChanged();
            notifyObservers();
        }
    }

    public final void setIndex(int index) {
        selectedIndex = index;
        setChanged();
        notifyObservers(bitmaps[index]);
    }
}
