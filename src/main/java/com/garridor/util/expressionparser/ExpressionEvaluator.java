package com.garridor.util.expressionparser;

/**
 * Expression evaluator is used to plug in your code into the evaluation for
 * a parsed expression.
 */
public abstract class ExpressionEvaluator {
    /**
     * Evaluate the function with the given name.
     * @param functionName is the name of the function
     * @param args are the evaluated arguments to the function call
     * @return the result of the function evaluation.
     * @throws EvaluationException if anything goes wrong with the execution
     * of this function.
     */
    public Object evaluateFunc(String functionName, Object... args)
            throws EvaluationException {
        // Comparison operators also reach here as "equals", "greaterThan" and "lessThan", each
        // with two arguments. A subclass that supports ==, > or < must override this.
        throw new EvaluationException("Functions not supported (do you need "
                + "to override evaluateFunc?)");
    }

    /**
     * Evaluate the variable with the given name.
     * @param varName is the name of the variable.
     * @return the result of the evaluation. Can be any valid object.
     * @throws EvaluationException if anything goes wrong with this
     * evaluation.
     */
    public Object evaluateVar(String varName) throws EvaluationException {
        // Every bare name not followed by '(' is evaluated here, so expressions with variables
        // fail unless this is overridden.
        throw new EvaluationException("Variables not supported (do you need "
                + "to override evaluateVar?)");
    }

    /**
     * Helper method for converting objects to boolean value
     * @param obj is a Boolean or the string "true" or "false".
     * @return the boolean value of the object.
     * @throws EvaluationException if the object can't be converted.
     */
    protected boolean castToBoolean(Object obj) throws EvaluationException {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if ("true".equals(obj)) {
            return true;
        } else if ("false".equals(obj)) {
            return false;
        } else {
            throw new EvaluationException("Expected boolean, but got ["
                    + obj.getClass().getName() + "]: " + obj);
        }
    }

    /**
     * Helper method for checking whether a function name matches and whether
     * the argument count matches.
     * @param actualName is the function name to check against.
     * @param expectedName is the name of the function that we're checking for.
     * @param expectedArgCount is the number of arguments that we expect to see
     * if it's a match.
     * @param args are the arguments the function call
     * @return true if the names match, false if they don't. (note the argument
     * check isn't done when the names don't match)
     * @throws EvaluationException if the names match, but the argument count
     * is wrong.
     */
    protected boolean checkFunction(String actualName, String expectedName,
            int expectedArgCount, Object[] args) throws EvaluationException {
        // The name test is case-sensitive and comes first. A call to a different function with
        // another argument count is skipped, not rejected.
        if (expectedName.equals(actualName)) {
            if (args.length != expectedArgCount) {
                throw new EvaluationException("Expected " + expectedArgCount +
                        " args to " + expectedName + ", but found " +
                        args.length);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Helper method to cast an object to a long value. This method is flexible
     * and allows for strings to be converted to long if they match.
     * @param obj is the object to convert.
     * @return the long version of the object.
     * @throws EvaluationException if there's an unexpected type (i.e.
     * not a Number or a string that has a long value).
     */
    protected long castToLong(Object obj) throws EvaluationException {
        if (obj instanceof Number) {
            // Fractional numbers are truncated toward zero, e.g. a Double 2.9 becomes 2.
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                // Only whole decimal strings parse. "42" and "-7" work, while "4.2" or " 42" raise
                // an EvaluationException.
                return Long.parseLong((String) obj);
            } catch (NumberFormatException ex) {
                throw new EvaluationException("Unable to parse as long: " +
                        obj);
            }
        } else {
            throw new EvaluationException("Expected long, but got [" +
                    obj.getClass().getName() + "]: " + obj);
        }
    }
}
