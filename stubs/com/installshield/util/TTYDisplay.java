/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/** Text over standard input and output. The end of the input cancels the wizard. */
public class TTYDisplay {
    private static BufferedReader in;
    private final PrintStream out = System.out;

    /** Thrown when standard input has ended. */
    public static class EndOfInput extends RuntimeException {
    }

    public void printLine() {
        out.println();
    }

    public void printLine(String text) {
        out.println(text);
    }

    /** Reads one line; "" when the user just pressed Enter. */
    public String prompt(String label) {
        out.print(label + " ");
        out.flush();
        try {
            if (in == null) {
                in = new BufferedReader(new InputStreamReader(System.in));
            }
            String line = in.readLine();
            if (line == null) {
                out.println();
                throw new EndOfInput();
            }
            return line.trim();
        } catch (IOException e) {
            throw new EndOfInput();
        }
    }

    /** Shows numbered options and returns the chosen 1-based index; Enter takes the default. */
    public int promptInt(TTYPrompt prompt) {
        if (prompt.description != null) {
            out.println(prompt.description);
        }
        for (int i = 0; i < prompt.options.length; i++) {
            out.println("  " + (i + 1) + ". " + prompt.options[i]);
        }
        while (true) {
            String answer = prompt((prompt.text == null ? "" : prompt.text) + " [" + prompt.defaultValue + "]");
            if (answer.length() == 0) {
                return prompt.defaultValue;
            }
            try {
                int value = Integer.parseInt(answer);
                if (!prompt.optionIndex || (value >= 1 && value <= prompt.options.length)) {
                    return value;
                }
            } catch (NumberFormatException e) {
                // asked again
            }
            out.println("Please enter a number from 1 to " + prompt.options.length + ".");
        }
    }
}
