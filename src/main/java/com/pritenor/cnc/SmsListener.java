/*
 * Callback that receives a message's text as one string.
 */
package com.pritenor.cnc;

public interface SmsListener {
    public void messageReceived(String messageText);
}
