/*
 * Node for a bare name whose value comes from the evaluator's evaluateVar, which the base
 * evaluator refuses unless it is overridden.
 */
package com.garridor.util.expressionparser;

/**
 * Expression node for variable names.
 */
public class VarExpr extends ExprNode {
    private String varName;

    public VarExpr(String varName) {
        this.varName = varName;
    }

    @Override
    public Object evaluate(ExpressionEvaluator evaluator) throws EvaluationException {
        return evaluator.evaluateVar(varName);
    }

    @Override
    public void toStringRecursive(StringBuilder sb) {
        sb.append(varName);
    }
}
