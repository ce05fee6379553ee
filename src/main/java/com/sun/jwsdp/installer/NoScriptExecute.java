package com.sun.jwsdp.installer;

import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteStreamHandler;
import org.apache.tools.ant.taskdefs.ExecuteWatchdog;

/**
 * Runs a command directly through the Java VM's process launcher, so that it does not depend on
 * the corresponding script utilities (cmd.exe, sh, antRun, ...). The environment of the current
 * process is read from the VM as well; no process is run for it.
 */
public class NoScriptExecute extends Execute {

    public NoScriptExecute(ExecuteStreamHandler streamHandler, ExecuteWatchdog watchdog) {
        super(streamHandler, watchdog);
        setVMLauncher(true);
    }
}
