// Stand-in for the platform's CommonUtils: tells whether a string is a whole number.
package com.ai.bss.infrastructure.util;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isInteger(String value) {
        return value != null && value.matches("-?\\d+");
    }
}
