/*
 * Node that negates its single child, stored as child 0; evaluation requires that child to yield a
 * Boolean.
 */
package com.garridor.util.expressionparser;

/**
 * Expression node for NOT.
 */
public class NotExpr extends ExprNode {
    public NotExpr(ExprNode child) {
        getChildren().add(child);
    }

    public ExprNode getTerm() {
        return getChildren().get(0);
    }

    @Override
    public void toStringRecursive(StringBuilder sb) {
        sb.append("NOT (");
        getChildren().get(0).toStringRecursive(sb);
        sb.append(")");
    }

    @Override
    public Object evaluate(ExpressionEvaluator evaluator)
            throws EvaluationException {
        Object childObj = getChildren().get(0).evaluate(evaluator);
        // Only a real Boolean passes here; the string 'true' is rejected, unlike in castToBoolean.
        if (!(childObj instanceof Boolean)) {
            throw new EvaluationException("Expected a boolean but "
                    + "found [" + childObj.getClass().getName() + "]: "
                    + childObj);
        }
        boolean childVal = (Boolean) childObj;
        return !childVal;
    }

}
