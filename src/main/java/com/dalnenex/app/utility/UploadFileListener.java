package com.dalnenex.app.utility;

/**
 * Told when UploadFileClientRequest has the server's answer; getResponseData() then holds it.
 */
public interface UploadFileListener {
    void onFinishUploadFile();
}
