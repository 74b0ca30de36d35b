/*
 * Null and zero-length text count as empty; spaces alone do not.
 */
package com.eldavex.artm.util;

public class Util {
    public static boolean emptyStr(String s) {
        return s == null || s.isEmpty();
    }
}
