package com.dalnenex.app.rodan;

import java.io.ByteArrayInputStream;

/**
 * What the step dialogs call on the activity that shows them (RodanActivity).
 */
public interface DialogsListener {
    void createPhoto();

    void createVideo();

    void startQrScanner();

    void uploadToServerText(String response);

    void uploadToServerPhoto(ByteArrayInputStream is);

    void closeApp();
}
