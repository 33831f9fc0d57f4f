/*
 * A generic holder with a public list of items of type T.
 */
package com.prilavia.date.result;

import java.util.List;

public final class ResultList<T, S> {
    public List<T> items;
}
