/*
 * Reads a min and a max integer out of a string map, returning 0 for both while the map is empty.
 */
package com.prilavia.date.been.user;

import java.util.LinkedHashMap;

public class User_Birthday  {

    public LinkedHashMap<String, String> res_map = new LinkedHashMap<String, String>();


    /**
     * Integer.decode accepts "0x" hex and leading-zero octal, so "010" yields 8; a non-empty map
     * lacking the key throws.
     */
    private int get(String key)
    {
        if (res_map.size()>0)
        {
            return  Integer.decode(res_map.get(key));
        } else
        {

            return 0;
        }
    }

    public int getMax() {
        return get("max");
    }

    public int getMin() {
        return get("min");
    }

    public LinkedHashMap<String, String> getRes_map() {
        return res_map;
    }

    public void setRes_map(LinkedHashMap<String, String> res_map) {
        this.res_map = res_map;
    }
}
