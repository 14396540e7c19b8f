package com.tormeria.framework.response;

/**
 * Stand-in for the maker's framework response envelope, which no registry serves:
 * a plain JSON body of code, msg and data.
 */
public class BaseResponse<T> {

    private final int code;
    private final String msg;
    private final T data;

    private BaseResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>(200, "success", data);
    }

    public static <T> BaseResponse<T> error(String msg) {
        return new BaseResponse<>(500, msg, null);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
