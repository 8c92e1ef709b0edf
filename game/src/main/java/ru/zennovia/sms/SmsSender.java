/*
 * Sends one text SMS through the Wireless Messaging API and reports the outcome as a byte: 3 when
 * send returned normally, 1 for an IOException and 2 for a SecurityException.
 */
package ru.zennovia.sms;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender
{

    public static byte sendSms(String aPhoneNumber, String aMessage)
    {
        MessageConnection conn = null;
        boolean remainingExceptionOccurred =
                false;

        // Each path that reaches the return has replaced this 0.
        byte success = 0;

        try
        {
            conn = (MessageConnection) Connector.open("sms://" + aPhoneNumber);

            TextMessage tmsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            tmsg.setAddress("sms://" + aPhoneNumber);

            tmsg.setPayloadText(aMessage);

            conn.send(tmsg);
        }
        catch (IOException e)
        {
            success = 1;
            remainingExceptionOccurred = true;
        }
        catch (SecurityException e)
        {
            success = 2;
            remainingExceptionOccurred = true;
        }

        // The connection is closed after both outcomes; a failure to close is ignored and does not
        // change the returned code.
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (IOException e)
            {
            }
        }

        if (!remainingExceptionOccurred)
        {
            success = 3;
        }
        return success;
    }
}
