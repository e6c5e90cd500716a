package com.dalnenex.app.utility;

/**
 * Told when UploadFileClientRequest's upload ends; getResponseData() then holds the server's answer, or null when it failed.
 */
public interface UploadFileListener {
    void onFinishUploadFile();
}
