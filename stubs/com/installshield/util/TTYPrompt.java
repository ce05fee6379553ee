/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

/** A console question: a description, the prompt text, numbered options and a 1-based default. */
public class TTYPrompt {
    String description;
    String text;
    boolean optionIndex;
    String[] options = new String[0];
    int defaultValue = 1;

    public void setDescription(String description) { this.description = description; }
    public void setText(String text) { this.text = text; }
    public void setPromptForOptionIndex(boolean optionIndex) { this.optionIndex = optionIndex; }
    public void setOptions(String[] options) { this.options = options; }
    public void setDefaultValue(int defaultValue) { this.defaultValue = defaultValue; }
}
