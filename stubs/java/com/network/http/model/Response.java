// Stand-in for the OkGo network library: the outcome handed to a callback.
package com.network.http.model;

public class Response<T> {
    private final Throwable exception;

    private Response(Throwable exception) {
        this.exception = exception;
    }

    public static <T> Response<T> success() {
        return new Response<>(null);
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>(exception);
    }

    public Throwable getException() {
        return exception;
    }
}
