/*
 * Generic callback receiving a Result code and optional message with typed data, plus a wrapper
 * that forwards only to a non-null delegate.
 */
package com.solritor.inland.excitation;

/**
 * 回调函数，对callback进行包一层
 */
public abstract class Callback<T> {
    /**
     * 返回，在通过失败回调的时候，code非0，可再获取错误信息
     */
    public abstract void onResult(Result result, T data);

    /**
     * Lets callers invoke the result without null checks: a null delegate makes the call a no-op.
     */
    public static <T> Callback<T> wrap(final Callback<T> delegate) {
        return new Callback<T>() {
            @Override
            public void onResult(Result result, T data) {
                if (delegate != null) {
                    delegate.onResult(result, data);
                }
            }
        };
    }

    public static class Result {
        public int code;
        public String message;

        public Result(int code) {
            this.code = code;
        }

        public Result(int code, String message) {
            this(code);
            this.message = message;
        }
    }
}
