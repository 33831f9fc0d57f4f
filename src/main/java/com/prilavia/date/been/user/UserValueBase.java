/*
 * Base holding one public LinkedList of BaseEntity items, returned by reference from getList.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.been.common.BaseEntity;

import java.util.LinkedList;

public class UserValueBase {
    public LinkedList<BaseEntity> list = new LinkedList<BaseEntity>();

    public LinkedList<BaseEntity> getList() {
        return list;
    }
}
