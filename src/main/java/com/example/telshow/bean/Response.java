/*
 * A generic wrapper for a JSON reply that Gson fills from its status_code and data keys. T gives
 * the payload type, such as ThemeData.
 */
package com.example.telshow.bean;

import com.google.gson.annotations.SerializedName;

public class Response<T> {
    /**
     * If the key is missing from the JSON, the field keeps Java's default of 0.
     */
    @SerializedName("status_code")
    private int statusCode;

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Response{" +
                "statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}
