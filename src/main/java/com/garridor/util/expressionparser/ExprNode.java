package com.garridor.util.expressionparser;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a parsed node in an expression parse tree. In terms of the
 * grammar, every "term" has an expression node equivalent.
 */
public abstract class ExprNode {
    /**
     * Operands in order. The parser fills this list through getChildren(), and nodes read their
     * operands from it by index.
     */
    private List<ExprNode> children;

    public List<ExprNode> getChildren() {
        return children;
    }

    public ExprNode() {
        children = new ArrayList<ExprNode>();
    }

    public abstract Object evaluate(ExpressionEvaluator evaluator)
            throws EvaluationException;

    /**
     * Convert this expression recursively to a string. This is not guaranteed
     * to be exactly identical to the parsed input text, but it should be
     * logically equivalent.
     * 
     * @param sb is the StringBuilder to which this expression should be
     * appended.
     */
    public abstract void toStringRecursive(StringBuilder sb);
}
