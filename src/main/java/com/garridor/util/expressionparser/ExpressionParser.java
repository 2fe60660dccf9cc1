/*
 * Turns expression text into an ExprNode tree in two passes: tokenize scans the characters into
 * the tokens list, then a recursive-descent pass consumes that list from the front.
 * parseComplexNode chains simple nodes with binary operators, parseSimpleNode reads one term and
 * recurses through parentheses and NOT, and only consume removes tokens. Because the tokens list
 * is the shared state, tokenize must run before any parse method; parse does both and rejects
 * leftover tokens.
 */
package com.garridor.util.expressionparser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Parse expression text input into an evaluatable ExprNode.
 * 
 * expr --> term ( (and | or | comparison) term )*
 * term --> name | literal | func_call | "(" expr ")" | not term
 * and --> "AND"
 * or --> "OR"
 * not --> "NOT"
 * comparison --> "==" | ">" | "<"
 * func_call --> name "(" ( expr ( "," expr )* )? ")" 
 * literal --> "'" ?any character except the single quote?* "'"
 * name --> ?a Java identifier?
 */
public class ExpressionParser {
    /**
     * A lexical unit whose value holds the text for NAME and LITERAL tokens and is null for
     * operators and punctuation.
     */
    private static final class Token {
        private enum Type {
            AND, OR, NOT, NAME, LPAREN, RPAREN, LITERAL, EQUAL, COMMA,
            DOUBLE_EQUAL, GREATER_THAN, LESS_THAN
        }
        private String value;
        private Type type;
        /**
         * Not always the first character of the token: names and EQUAL record the index just after
         * them, literals record their closing quote, and DOUBLE_EQUAL records its second '='.
         */
        private int charIndex;

        private Token(Type type, String value, int charIndex) {
            this.type = type;
            this.value = value;
            this.charIndex = charIndex;
        }

        @Override
        public String toString() {
            if (value != null) {
                return type + "{" + value + "}";
            } else {
                return type.toString();
            }
        }
    }

    /**
     * Filled by tokenize and emptied from the front during parsing; each parse call replaces the
     * list.
     */
    private LinkedList<Token> tokens;

    public static ExprNode parseExpr(String text) throws ParseException {
        ExpressionParser parser = new ExpressionParser();
        return parser.parse(text);
    }

    public ExprNode parse(String text) throws ParseException {
        tokenize(text);
        ExprNode ret = parseComplexNode();
        // A complete expression can stop early, so leftovers are reported at their position; for
        // example 'a b' parses a and leaves NAME{b}.
        if (tokens.size() > 0) {
            throw new ParseException("Unhandled tokens at end of input",
                    tokens.peek().charIndex);
        }
        return ret;
    }

    /**
     * Builds a left-leaning tree with all binary operators at one precedence level, so 'a OR b AND
     * c' becomes ((a OR b) AND c). Comparisons become FunctionExpr nodes named equals, greaterThan
     * and lessThan, which evaluateFunc must handle.
     */
    private ExprNode parseComplexNode() throws ParseException {
        ExprNode current = parseSimpleNode();

        while (tokens.size() > 0) {
            Token nextToken = tokens.peek();
            ExprNode expr;
            switch (nextToken.type) {
            case OR:
                consume(Token.Type.OR);
                expr = new AndOrExpr(false);
                break;
            case AND:
                consume(Token.Type.AND);
                expr = new AndOrExpr(true);
                break;
            case DOUBLE_EQUAL:
                consume(Token.Type.DOUBLE_EQUAL);
                expr = new FunctionExpr("equals");
                break;
            case GREATER_THAN:
                consume(Token.Type.GREATER_THAN);
                expr = new FunctionExpr("greaterThan");
                break;
            case LESS_THAN:
                consume(Token.Type.LESS_THAN);
                expr = new FunctionExpr("lessThan");
                break;
            // Any other token, such as ')' or ',', ends this expression and is left for the
            // enclosing call to consume.
            default:
                // result is just the simple node at this point
                return current;
            }
            // The right operand is only a simple node, so the tree built so far becomes the left
            // child, which gives left association.
            ExprNode nextChild = parseSimpleNode();
            expr.getChildren().add(current);
            expr.getChildren().add(nextChild);
            current = expr;
        }
        return current;
    }

    private ExprNode parseSimpleNode() throws ParseException {
        // An offset of -1 marks a failure at the end of the input.
        if (tokens.size() < 1) {
            throw new ParseException("Expected more input", -1);
        }
        Token token = tokens.peek();
        switch (token.type) {
        case LITERAL:
            return parseLiteral();
        case NAME:
            return parseFunctionOrVar();
        case LPAREN:
            consume(Token.Type.LPAREN);
            ExprNode ret = parseComplexNode();
            consume(Token.Type.RPAREN);
            return ret;
        // NOT takes only the next simple node, so 'NOT a AND b' is ((NOT a) AND b).
        case NOT:
            consume(Token.Type.NOT);
            return new NotExpr(parseSimpleNode());
        // Reached by tokens that cannot start a term, such as ')', ',', AND or '=='; for example
        // ') a' fails at offset 0.
        default:
            throw new ParseException("Unexpected token " + token.type,
                    token.charIndex);
        }
    }

    private ExprNode parseLiteral() throws ParseException {
        String value = consume(Token.Type.LITERAL).value;
        return new LiteralExpr(value);
    }

    /**
     * A NAME directly followed by '(' is a call, and anything else is a variable. 'f()' gives no
     * arguments, 'f(a,)' fails because a term must follow the comma, and 'f(' fails in consume at
     * offset -1.
     */
    private ExprNode parseFunctionOrVar() throws ParseException {
        String name = consume(Token.Type.NAME).value;

        if (tokens.size() > 0 && tokens.peek().type == Token.Type.LPAREN) {
            consume(Token.Type.LPAREN);
            ArrayList<ExprNode> args = new ArrayList<ExprNode>();
            if (tokens.size() > 0 && tokens.peek().type != Token.Type.RPAREN) {
                args.add(parseComplexNode());
                while (tokens.size() > 0 && tokens.peek().type == Token.Type.COMMA) {
                    consume(Token.Type.COMMA);
                    args.add(parseComplexNode());
                }
            }
            consume(Token.Type.RPAREN);

            return new FunctionExpr(name, args);
        } else {
            return new VarExpr(name);
        }
    }

    /**
     * Takes the head of the list first and checks its type afterwards, so a mismatch throws after
     * the token has already been removed.
     */
    private Token consume(Token.Type type) throws ParseException {
        if (tokens.size() < 1) {
            throw new ParseException("Expected more input", -1);
        }
        Token token = tokens.removeFirst();
        if (token.type != type) {
            throw new ParseException("Expected " + type + " instead of " + 
                    token.type, token.charIndex);
        }
        return token;
    }

    /**
     * Single pass with flags for a name, a '=' or a literal in progress, and at most one flag is
     * set at a time. A character that ends a name or a lone '=' is processed again through i--.
     */
    private void tokenize(String text) throws ParseException {
        tokens = new LinkedList<Token>();
        StringBuilder currentStr = null;
        boolean inLiteral = false;
        boolean inName = false;
        boolean inEqual = false;
        int literalStart = -1;
        boolean inEscape = false;
        for (int i = 0; i <= text.length(); i++) {
            // The end of the text ends a pending name or '=' as a space would.
            char ch = i < text.length() ? text.charAt(i) : ' ';

            if (inName) {
                if (Character.isJavaIdentifierPart(ch)) {
                    currentStr.append(ch);
                } else {
                    // end of name
                    String name = currentStr.toString();
                    // Keywords match in any case, so 'and' or 'Not' become operators and cannot be
                    // used as names.
                    if ("AND".equalsIgnoreCase(name)) {
                        tokens.add(new Token(Token.Type.AND, null, i));
                    } else if ("OR".equalsIgnoreCase(name)) {
                        tokens.add(new Token(Token.Type.OR, null, i));
                    } else if ("NOT".equalsIgnoreCase(name)) {
                        tokens.add(new Token(Token.Type.NOT, null, i));
                    } else {
                        tokens.add(new Token(Token.Type.NAME,
                                currentStr.toString(), i));
                    }
                    currentStr = null;
                    inName = false;
                    
                    // don't forget to re-process this character
                    i--;
                }
            } else if (inEqual) {
                // Two '=' make DOUBLE_EQUAL, while a lone '=' gives EQUAL, which no parse rule
                // accepts.
                if (ch == '=') {
                    tokens.add(new Token(Token.Type.DOUBLE_EQUAL, null, i));
                } else {
                    tokens.add(new Token(Token.Type.EQUAL, null, i));

                    // don't forget to re-process this character
                    i--;
                }
                inEqual = false;
            } else if (inLiteral) {
                // A backslash keeps the next character as it is, so \' and \\ give ' and \.
                if (ch == '\\' && !inEscape) {
                    inEscape = true;
                    continue;
                }
                if (ch == '\'' && !inEscape) {
                    tokens.add(new Token(Token.Type.LITERAL,
                            currentStr.toString(), i));
                    currentStr = null;
                    inLiteral = false;
                } else {
                    // keep adding regardless of other characters
                    currentStr.append(ch);
                }
                // Cleared after every literal character, so an escape covers exactly one
                // character; for example \\' gives a backslash and then closes the literal.
                inEscape = false;
            } else {
                switch (ch) {
                case '\'':
                    // start a literal
                    inLiteral = true;
                    literalStart = i;
                    currentStr = new StringBuilder();
                    break;
                case '(':
                    tokens.add(new Token(Token.Type.LPAREN, null, i));
                    break;
                case ')':
                    tokens.add(new Token(Token.Type.RPAREN, null, i));
                    break;
                case ' ':
                case '\n':
                case '\t':
                case '\r':
                    // do nothing, ignoring whitespace
                    break;
                case '=':
                    inEqual = true;
                    break;
                case '>':
                    tokens.add(new Token(Token.Type.GREATER_THAN, null, i));
                    break;
                case '<':
                    tokens.add(new Token(Token.Type.LESS_THAN, null, i));
                    break;
                case ',':
                    tokens.add(new Token(Token.Type.COMMA, null, i));
                    break;
                default:
                    // Digits are not identifier starts, so a bare 5 is rejected and numbers must
                    // be written as quoted literals.
                    if (Character.isJavaIdentifierStart(ch)) {
                        inName = true;
                        currentStr = new StringBuilder();
                        currentStr.append(ch);
                    } else {
                        throw new ParseException("Unrecognized token " + ch, i);
                    }
                }
            }
        }
        // Inside an open literal the end sentinel is appended as text rather than closing it, so a
        // missing closing quote is reported at the opening quote.
        if (inLiteral) {
            throw new ParseException("Unterminated literal", literalStart);
        }
    }
}
