/*
 * Wraps one ArrayList of PhotoInfoEntity items; the list starts empty and the getter returns it by
 * reference.
 */
package com.prilavia.date.been.user;

import java.util.ArrayList;

public class PhotoInfo {
    private ArrayList<PhotoInfoEntity> list = new ArrayList<PhotoInfoEntity>();

    public ArrayList<PhotoInfoEntity> getList() {
        return list;
    }

    public void setList(ArrayList<PhotoInfoEntity> list) {
        this.list = list;
    }
}
