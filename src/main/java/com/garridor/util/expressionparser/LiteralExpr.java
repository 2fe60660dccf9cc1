package com.garridor.util.expressionparser;

/**
 * Expression node for a literal string.
 */
public class LiteralExpr extends ExprNode {
    private String value;

    public LiteralExpr(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object evaluate(ExpressionEvaluator evaluator)
            throws EvaluationException {
        // Always a String with no conversion; evaluators convert with castToLong or castToBoolean
        // where needed.
        return value;
    }

    @Override
    public void toStringRecursive(StringBuilder sb) {
        // Escaped as the parser reads it, so the printed form parses back to the same value.
        sb.append('\'').append(value.replace("\\", "\\\\").replace("'", "\\'")).append('\'');
    }
}
