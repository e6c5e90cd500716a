package com.dalnenex.app.utility;

/**
 * Told when UploadFileClientRequest has the server's JSON answer, which getResponseData() then holds, or when the
 * request fails (getResponseData() null).
 */
public interface UploadFileListener {
    void onFinishUploadFile();
}
