package com.twilio.video;

/** Stand-in for Twilio Video's TwilioException: why a room could not be joined. */
public class TwilioException extends Exception {

    TwilioException(String message) {
        super(message);
    }
}
