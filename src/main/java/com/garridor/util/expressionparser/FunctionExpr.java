/*
 * Node for a named call, evaluated by computing every argument node in order and passing the
 * values to the evaluator's evaluateFunc. The parser also uses it for comparisons: it creates the
 * node by name only and then adds the two operands as children.
 */
package com.garridor.util.expressionparser;

import java.util.Iterator;
import java.util.List;

/**
 * Functions are built-in evaluators that are part of the language. This node
 * can have multiple children.
 */
public class FunctionExpr extends ExprNode {
    private String name;

    public FunctionExpr(String name, List<ExprNode> args) {
        this.name = name;
        getChildren().addAll(args);
    }

    public FunctionExpr(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ExprNode> getArgs() {
        return getChildren();
    }

    /**
     * Only equals prints in infix form as (a==b); greaterThan and lessThan print as
     * greaterThan(a,b), which parses back to the same node.
     */
    @Override
    public void toStringRecursive(StringBuilder sb) {
        if ("equals".equals(name)) {
            sb.append('(');
            getChildren().get(0).toStringRecursive(sb);
            sb.append("==");
            getChildren().get(1).toStringRecursive(sb);
            sb.append(')');
        } else {
            sb.append(name);
            sb.append("(");
            Iterator<ExprNode> iter = getChildren().iterator();
            while (iter.hasNext()) {
                ExprNode arg = iter.next();
                arg.toStringRecursive(sb);
                if (iter.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(")");
        }
    }

    /**
     * All arguments are evaluated before the call, so unlike with AND/OR every argument runs.
     */
    @Override
    public Object evaluate(ExpressionEvaluator evaluator) throws EvaluationException {
        List<ExprNode> args = getChildren();
        Object[] argVals = new Object[args.size()];
        for (int i = 0; i < argVals.length; i++) {
            argVals[i] = args.get(i).evaluate(evaluator);
        }
        return evaluator.evaluateFunc(name, argVals);
    }
}
