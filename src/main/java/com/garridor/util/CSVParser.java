package com.garridor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Splits comma or semicolon separated lines into tokens. The first separator
 * found becomes the delimiter; quoted tokens may contain the delimiter.
 */
public class CSVParser extends Parser {

	private BufferedReader reader;

    public CSVParser(InputStream inputStream) {
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    public CSVParser(InputStreamReader inputStreamReader) {
        this.reader = new BufferedReader(inputStreamReader);
    }

    public CSVParser(BufferedReader bufferedReader) {
        this.reader = bufferedReader;
    }

    /**
     * Reads the next line and splits it into tokens.
     * @return the tokens of the line, empty at end of input
     * @throws java.io.IOException
     */
    @Override
    protected ArrayList<String> tokenizeLine() throws IOException {
        ArrayList<String> tokens = new ArrayList<String>();
        // Only the buffer is reset per line. The delimiter and the quote state carry over to later
        // lines.
        buffer = new StringBuilder();
        String line = reader.readLine();

        if (line == null) {
            // End of input returns an empty list. A blank line instead returns a single empty
            // token.
            endOfInput = true;
            return tokens;
        }
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            switch (ch) {
                case '\"':
                case '\'':


                    // We are here because ch is either ' or "

                    if (quoteDepth == 0 && buffer.length() != 0) {
                        // We have a ' or " that is not at the beginning of the string and is not at the beginning of a token
                        append(ch);
                    } else if (quoteDepth > 0 && i < line.length() - 1 && line.charAt(i + 1) == ch) {
                        // Inside a quoted token the next char is the same as the last, thus is escaped
                        append(ch);
                        i++;   // Hide the second of these
                    } else if (quoteDepth == 0 && buffer.length() == 0 && ch == '\'') {
                        // We are starting a new token and this char is a single quote, thus it is simply part of the token
                        append(ch);
                    } else if (quoteDepth > 0) {
                        // curQuote is always a double quote here, so a single quote inside a
                        // quoted token stays literal.
                        if (curQuote == ch) {
                            // We are exiting a quote because the type matches the current quote type
                            exitQuote();
                        } else {
                            // We simply have a different quote type inside a quoted token
                            append(ch);
                        }
                    } else {
                        // We must be entering a quote
                        enterQuote(ch);
                    }
                    break;

                case ',':
                case ';':

                    // If we haven't found a token separator yet... we declare this as the token separator.
                    if (delimiter == -1) {
                        delimiter = ch;
                    }

                    if (delimiter == ch) {

                        // If we are not inside a quote, then we add the buffer to tokens
                        if (quoteDepth == 0) {
                            tokens.add(buffer.toString());
                            buffer = new StringBuilder();
                        } else {
                            // If we are inside a quote, then this is just a character
                            append(ch);
                        }
                    } else {
                        // We just add this character to the buffer
                        append(ch);
                    }
                    break;

                case ' ':
                case '\t':

                    // If we are inside a quote or the token is already started, then we just add the character to start
                    // or continuing writing to the buffer.
                    if (quoteDepth > 0 || buffer.length() > 0) {
                        append(ch);
                    }
                    break;

                default:

                    append(ch);
            }
        }
        // The last token is always added, so n delimiters give n+1 tokens and a trailing delimiter
        // gives an empty last token.
        tokens.add(buffer.toString());
        return tokens;
    }

    private StringBuilder append(char ch) {
        return buffer.append(ch);
    }

    private void exitQuote() {
        if (quoteDepth == 0) {
            throw new IllegalStateException("unexpected : " + curQuote);
        }
        quoteDepth--;
    }

    private void enterQuote(int ch) {
        curQuote = ch;
        quoteDepth++;
    }
    private int quoteDepth = 0;
    private int curQuote = -1;
    private int delimiter = -1;
    private StringBuilder buffer;
}
