package com.garridor.util.expressionparser;

/**
 * Thrown when a parsed expression cannot be evaluated.
 */
public class EvaluationException extends Exception {
    private static final long serialVersionUID = 1L;

    public EvaluationException(String message) {
        super(message);
    }
}
