package com.sun.jwsdp.installer;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * Event queue that swallows NullPointerExceptions thrown while dispatching.
 */
public class NoNullPointerEventQueue extends EventQueue 
{
    protected void dispatchEvent(AWTEvent evt)
    {
            try
            {
                    // Any NullPointerException thrown while dispatching is dropped, so the event
                    // thread keeps running.
                    super.dispatchEvent(evt);
            }
            catch(NullPointerException e)
            {
            }
    }
}
