// Stand-in for the platform's CheckSqlInjection: refuses an object whose text fields carry SQL.
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public final class CheckSqlInjection {
    private static final Pattern SQL = Pattern.compile(
            "'|--|;|/\\*|\\b(select|insert|update|delete|drop|truncate|alter|union|exec|sleep)\\b",
            Pattern.CASE_INSENSITIVE);

    private CheckSqlInjection() {
    }

    public static void checkObject(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getType() != String.class) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(object);
                if (value != null && SQL.matcher((String) value).find()) {
                    throw new BaseException("10012", ExceptionMsgConsts.illegalParam(field.getName()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
