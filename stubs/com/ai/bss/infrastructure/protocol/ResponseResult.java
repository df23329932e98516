// Stand-in for the platform's ResponseResult: the body of every answer, success or error.
package com.ai.bss.infrastructure.protocol;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ResponseResult {
    private boolean success;
    private String message;
    private Object data;

    public static ResponseResult sucess() {
        return sucess(null);
    }

    public static ResponseResult sucess(Object data) {
        return new ResponseResult(true, null, data);
    }

    public static ResponseResult error(String message) {
        return new ResponseResult(false, message, null);
    }
}
