package com.sun.jwsdp.installer;

import org.apache.tools.ant.taskdefs.Replace;

/**
 * Class Replace extension that overrides the log methods to do nothing.
 */
public class NoLogReplace extends Replace {


    /**
     * Do nothing.
     */
    public void log(String msg) {
    }

    /**
     * Do nothing.
     */
    public void log(String msg, int msgLevel) {
    }

}
