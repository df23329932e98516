// Stand-in for the platform's TimestampUtils: reads a "yyyy-MM-dd HH:mm:ss" string as a Timestamp.
package com.ai.abc.util.datatype;

import java.sql.Timestamp;

public final class TimestampUtils {
    private TimestampUtils() {
    }

    public static Timestamp dateTimeStringToTimestamp(String dateTime) {
        return Timestamp.valueOf(dateTime);
    }
}
