/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

/** The name of a command-line option (given as -name). */
public class CommandLineOption {
    private final String name;

    public CommandLineOption(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
