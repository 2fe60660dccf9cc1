package com.garridor.util.expressionparser;

/**
 * Expression node for an AND or an OR node. Will have a list of at least two
 * children.
 */
public class AndOrExpr extends ExprNode {
    private boolean andLogic = false;

    public AndOrExpr(boolean andLogic) {
        this.andLogic = andLogic;
    }

    public boolean isAnd() {
        return andLogic;
    }

    public boolean isOr() {
        return !andLogic;
    }

    public ExprNode getTerm1() {
        return getChildren().get(0);
    }

    public ExprNode getTerm2() {
        return getChildren().get(1);
    }

    /**
     * Prints only the first two children. The parser always builds these nodes with exactly two,
     * so "a AND b AND c" nests as ((a AND b) AND c).
     */
    @Override
    public void toStringRecursive(StringBuilder sb) {
        sb.append("(");
        getChildren().get(0).toStringRecursive(sb);
        sb.append(andLogic ? " AND " : " OR ");
        getChildren().get(1).toStringRecursive(sb);
        sb.append(")");
    }

    @Override
    public Object evaluate(ExpressionEvaluator evaluator)
            throws EvaluationException {
        // Children are evaluated in order, and the loop stops at the first deciding value, so
        // later children are never evaluated.
        for (ExprNode child : getChildren()) {
            Object childObj = child.evaluate(evaluator);
            // Children must evaluate to a Boolean itself. A literal such as 'true' is a String and
            // is rejected here.
            if (!(childObj instanceof Boolean)) {
                throw new EvaluationException("Expected a boolean but "
                        + "found [" + childObj.getClass().getName() + "]: "
                        + childObj);
            }
            boolean childVal = (Boolean) childObj;
            if (isAnd() && childVal == false) {
                // short-circuit
                return false;
            } else if (isOr() && childVal == true) {
                // short-circuit
                return true;
            }
        }
        // we didn't find any exceptions, so for AND it's true, and for OR
        // it's false
        return isAnd();
    }
}
