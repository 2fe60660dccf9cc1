package com.garridor.util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads input one line of tokens at a time. Subclasses split a line and set endOfInput when no
 * line is left.
 */
public abstract class Parser {

    protected boolean endOfInput;

    protected abstract ArrayList<String> tokenizeLine() throws IOException;

    /**
     * @return the tokens of the next line, or null at end of input
     */
    public ArrayList<String> readLine() throws IOException {
        ArrayList<String> tokens = tokenizeLine();
        return endOfInput ? null : tokens;
    }
}
