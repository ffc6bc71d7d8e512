/*
 * A request's callback, which says whether it wants the body as a string or as bytes and then
 * receives it.
 */
package com.alvovia.common.download;

/**
 * Receives a request's answer in the form it asks for; null means the request failed.
 */
public interface DownloadCallback {
    enum ResponseType {
        STRING,
        BYTES
    }

    Class getResponseClass();

    ResponseType getResponseType();

    void onStringResponse(String response);

    void onBytesResponse(byte[] response);
}
