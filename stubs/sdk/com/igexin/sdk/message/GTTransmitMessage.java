/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message.GTTransmitMessage):
 * a pass-through message, carrying the bytes of the intent extra "payload" (see GTIntentService).
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
