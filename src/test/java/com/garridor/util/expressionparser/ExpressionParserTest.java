/*
 * Checks the expression parser and its evaluator. Text is parsed into an ExprNode tree, printed
 * back with toStringRecursive and evaluated against an ExpressionEvaluator subclass that supplies
 * variables and functions. The tests pin operator grouping, the rewriting of comparisons into
 * function calls, quote escaping in literals and short-circuit evaluation. They also check the
 * error offsets given for malformed text and the evaluation failures for wrong types or unknown
 * names.
 */
package com.garridor.util.expressionparser;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExpressionParserTest {

    /**
     * Variables from a map, comparisons on longs, and one function.
     */
    private static final class MapEvaluator extends ExpressionEvaluator {
        /**
         * A name not in the map fails evaluation; this is how the unknown case in the failing list
         * is reached.
         */
        private final Map<String, Object> vars = new HashMap<String, Object>();

        @Override
        public Object evaluateVar(String varName) throws EvaluationException {
            if (!vars.containsKey(varName)) {
                throw new EvaluationException("Unknown variable " + varName);
            }
            return vars.get(varName);
        }

        @Override
        public Object evaluateFunc(String functionName, Object... args) throws EvaluationException {
            // checkFunction is expected to match both the name and the argument count. A call that
            // matches no branch, such as other(n) or isTrue with two arguments, goes to the
            // superclass, which the tests expect to throw.
            if (checkFunction(functionName, "equals", 2, args)) {
                return args[0].equals(args[1]);
            } else if (checkFunction(functionName, "greaterThan", 2, args)) {
                // The parser turns > and < into greaterThan and lessThan calls, as the printed
                // form shows, so comparisons end up here; castToLong turns the literal '3' into 3
                // and is expected to fail on 'x'.
                return castToLong(args[0]) > castToLong(args[1]);
            } else if (checkFunction(functionName, "lessThan", 2, args)) {
                return castToLong(args[0]) < castToLong(args[1]);
            } else if (checkFunction(functionName, "isTrue", 1, args)) {
                // castToBoolean accepts the text 'true' but, per the failing cases, rejects
                // 'maybe'.
                return castToBoolean(args[0]);
            }
            return super.evaluateFunc(functionName, args);
        }
    }

    private static String print(ExprNode node) {
        StringBuilder sb = new StringBuilder();
        // The fully bracketed form shows how the parser grouped each operator.
        node.toStringRecursive(sb);
        return sb.toString();
    }

    @Test
    public void parsesAndEvaluatesWithVariablesFunctionsAndComparisons() throws Exception {
        MapEvaluator evaluator = new MapEvaluator();
        evaluator.vars.put("enabled", Boolean.TRUE);
        evaluator.vars.put("admin", Boolean.FALSE);
        evaluator.vars.put("count", 5L);
        evaluator.vars.put("role", "ops");

        ExprNode node = ExpressionParser.parseExpr("enabled and (count > '3' OR NOT admin) AND (role == 'ops')");
        // Lower-case and is accepted and printed as AND; == stays infix while > becomes a
        // greaterThan call.
        assertEquals("((enabled AND (greaterThan(count,'3') OR NOT (admin))) AND (role=='ops'))", print(node));
        // the printed form parses back to the same expression
        assertEquals(print(node), print(ExpressionParser.parseExpr(print(node))));
        // Trace: enabled is true, and count 5 > 3 is true, so the OR is true; role equals ops, so
        // the whole expression is true.
        assertEquals(Boolean.TRUE, node.evaluate(evaluator));

        evaluator.vars.put("count", 2L);
        evaluator.vars.put("admin", Boolean.TRUE);
        // With count 2 and admin true, both sides of the OR are false, so the first AND and the
        // result are false.
        assertEquals(Boolean.FALSE, node.evaluate(evaluator));
        assertEquals(Boolean.TRUE, ExpressionParser.parseExpr("isTrue('true') AND (count < '3')").evaluate(evaluator));
    }

    @Test
    public void backslashKeepsAQuoteOrABackslashInALiteral() throws Exception {
        MapEvaluator evaluator = new MapEvaluator();
        evaluator.vars.put("name", "it's a\\b");
        // In the expression text, backslash-quote is a quote and a doubled backslash is one
        // backslash, so the literal equals the variable's value, it's a\b.
        ExprNode node = ExpressionParser.parseExpr("name == 'it\\'s a\\\\b'");
        assertEquals(Boolean.TRUE, node.evaluate(evaluator));
        // Printing must escape the quote and the backslash again, or the reparse would end the
        // literal early.
        assertEquals(Boolean.TRUE, ExpressionParser.parseExpr(print(node)).evaluate(evaluator));
    }

    @Test
    public void operatorsShortCircuitAndGroupToTheLeft() throws Exception {
        MapEvaluator evaluator = new MapEvaluator();
        evaluator.vars.put("t", Boolean.TRUE);
        // 'missing' is never evaluated
        assertEquals(Boolean.TRUE, ExpressionParser.parseExpr("t OR missing").evaluate(evaluator));
        // AND and OR group left to right with no precedence between them, so this reads as (t OR
        // t) AND NOT t, which is false.
        assertEquals("((t OR t) AND NOT (t))", print(ExpressionParser.parseExpr("t OR t AND NOT t")));
        assertEquals(Boolean.FALSE, ExpressionParser.parseExpr("t OR t AND NOT t").evaluate(evaluator));
    }

    @Test
    public void malformedTextIsReportedWithItsPosition() {
        // Each pair holds the text and the expected error offset; several inputs that end too
        // early, such as an open bracket or a trailing operator, report -1.
        String[][] cases = {{"a b", "3"}, {"'open", "0"}, {"a # b", "2"}, {"(a", "-1"}, {"f(a b)", "5"}, {"AND a", "3"},
                {"", "-1"}, {"age >", "-1"}, {"a AND ", "-1"}, {"f(", "-1"}, {"f(a", "-1"}, {"f(a,", "-1"},
                {"member =", "8"}, {"member AND not", "-1"}};
        for (String[] c : cases) {
            try {
                ExpressionParser.parseExpr(c[0]);
                fail("parsed " + c[0]);
            } catch (ParseException ex) {
                // The input text is the assertion message, so a failure names its case.
                assertEquals(c[0], Integer.parseInt(c[1]), ex.getErrorOffset());
            }
        }
    }

    @Test
    public void wrongTypesAndUnsupportedCallsFailEvaluation() throws Exception {
        MapEvaluator evaluator = new MapEvaluator();
        evaluator.vars.put("n", 3L);
        // Each of these parses but is expected to fail when evaluated: a string used where a
        // boolean is needed, a non-number compared, a wrong argument count, an unaccepted boolean
        // text, an unknown function or an unknown variable.
        String[] failing = {"'true' AND n == n", "NOT 'x'", "n > 'x'", "isTrue(n, n)", "isTrue('maybe')", "other(n)", "unknown"};
        for (String text : failing) {
            try {
                ExpressionParser.parseExpr(text).evaluate(evaluator);
                fail("evaluated " + text);
            } catch (EvaluationException ex) {
                // expected
            }
        }
        try {
            // An evaluator that overrides nothing shows that the base class rejects every variable
            // lookup.
            ExpressionParser.parseExpr("x").evaluate(new ExpressionEvaluator() { });
            fail("plain evaluator evaluated a variable");
        } catch (EvaluationException ex) {
            assertTrue(ex.getMessage().startsWith("Variables not supported"));
        }
    }
}
