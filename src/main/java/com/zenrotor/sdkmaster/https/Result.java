/*
 * Response envelope: code, message and a typed data payload.
 */
package com.zenrotor.sdkmaster.https;

public class Result<T> {
    public int code;
    public String msg;
    public T data;
}
