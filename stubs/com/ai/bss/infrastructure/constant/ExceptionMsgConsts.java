// Stand-in for the platform's ExceptionMsgConsts: error messages that name the field at fault.
package com.ai.bss.infrastructure.constant;

public final class ExceptionMsgConsts {
    private ExceptionMsgConsts() {
    }

    public static String paramNotNull(String field) {
        return field + "不能为空!";
    }

    public static String illegalParam(String field) {
        return field + "不合法!";
    }

    public static String paramNotExist(String field) {
        return field + "不存在!";
    }
}
