/*
 * Checks that HttpParams builds a query string: no params give "", a repeated key keeps its first
 * place but takes the last value, and values are URL-encoded as UTF-8 with spaces as '+'.
 */
package com.prilavia.date.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpParamsTest {

    @Test
    public void queryStringKeepsPutOrderAndEncodesValuesAsUtf8() {
        HttpParams params = new HttpParams();
        assertEquals("", params.getParamsString());

        params.put("mobile", "1");
        params.put("nick", "小 a&b");
        params.put("mobile", "138");
        assertEquals("?mobile=138&nick=%E5%B0%8F+a%26b", params.getParamsString());
    }
}
