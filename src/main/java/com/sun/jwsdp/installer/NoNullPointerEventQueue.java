/*
 * Dispatches AWT events through the standard queue but discards any NullPointerException thrown
 * during dispatch.
 */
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
                    super.dispatchEvent(evt);
            }
            catch(NullPointerException e)
            {
            }
    }
}
