/*
 * Builds a Condition tree from the condition text of one script block by scanning it one character
 * at a time. Letters and digits collect into a token. "=", "!=", "<" and ">" open a pending
 * comparison whose left side is that token or a chain of "+" terms. The next "&", "|", ")" or "}"
 * closes the comparison, using the token collected since then as its right side. Parenthesised
 * groups become nested Conditions inside the top-level one, and the joining operators are pushed
 * onto the Condition that receives the expression.
 */
package de.evvenix.qds.parse;

public class IfThen {
    /**
     * Rebuilt from scratch on each parseIfCondition call.
     */
    protected Condition ifCondition;
    protected Instruction thenInstruction;


    /**
     * Example: {s1="2"|s2>"2"} adds s1 = 2 together with operator "|", then pushes s2 > 2 when "}"
     * is reached. Quote characters are not kept, and any character not handled below, such as a
     * space, is dropped.
     */
    public void parseIfCondition(String conditionText) {
        this.ifCondition = new Condition();
        String token = "";
        // True while tmpExpr or a "+" chain holds a comparison that still lacks its right operand.
        boolean exprCreated = false;
        Expression tmpExpr = null;
        // Head of the left-nested "+" chain being built; it becomes the left operand of the next
        // comparison.
        Expression expressionPlus = null;
        Condition bracketCondition = null;

        // Previous non-space character, used to spot "!=" and an empty "" literal.
        char last = '\0';

        for (int i = 0; i < conditionText.length(); i++) {
            char c = conditionText.charAt(i);
            // A group gets its own Condition, added to the top level at once so it keeps its place
            // before later expressions.
            if (c == '(') {
                bracketCondition = new Condition();
                ifCondition.getExpressions().add(bracketCondition);
                token = "";
            }
            // Closing a group finishes its pending comparison and clears all per-expression state;
            // the ")" then falls through to the branch that handles nothing.
            if (c == ')') {
                if (exprCreated) {
                    tmpExpr.setRightOperand(token);
                    bracketCondition.getExpressions().push(tmpExpr);
                }
                tmpExpr = null;
                bracketCondition = null;
                expressionPlus = null;
                exprCreated = false;
            }

            if (ScriptParse.a_z.indexOf(String.valueOf(c)) > -1) {
                token += (String.valueOf(c));
            } else if (ScriptParse.A_Z.indexOf(String.valueOf(c)) > -1) {
                token += (String.valueOf(c));
            } else if (ScriptParse.Numbers.indexOf(String.valueOf(c)) > -1) {
                token += (String.valueOf(c));
            } else if (c == '{') {
                token = "";
                exprCreated = false;
            } else if (c == '}') {
                if (exprCreated) {
                    tmpExpr.setRightOperand(token);
                    ifCondition.getExpressions().push(tmpExpr);
                }
                token = "";
                exprCreated = false;
            } else if (c == '"') {
                if (last == '"') {
                    token = "";
                }
            } else {
                if (c == '=') {
                    // A lone '!' only becomes last, so a following "=" forms "!=", even with
                    // spaces in between.
                    if (last == '!') {
                        String operator = String.valueOf(new char[]{last, c});
                        // With a pending "+" chain, the token is the chain's last term and the
                        // whole chain becomes the left side.
                        if (expressionPlus != null) {
                            expressionPlus.setRightOperand(token);
                            tmpExpr = new Expression();
                            tmpExpr.setLeftOperand(expressionPlus);
                            tmpExpr.setOperator(operator);
                        } else {
                            tmpExpr = new Expression();
                            tmpExpr.setLeftOperand(token);
                            tmpExpr.setOperator(operator);
                        }
                        token = "";
                        exprCreated = true;
                    } else {
                        String operator = String.valueOf(c);
                        if (expressionPlus != null) {
                            expressionPlus.setRightOperand(token);
                            tmpExpr = new Expression();
                            tmpExpr.setLeftOperand(expressionPlus);
                            tmpExpr.setOperator(operator);
                        } else {
                            tmpExpr = new Expression();
                            tmpExpr.setLeftOperand(token);
                            tmpExpr.setOperator(operator);
                        }
                        token = "";
                        exprCreated = true;
                    }
                } else if (c == '!') {
                } else if (c == '>') {
                    String operator = String.valueOf(c);
                    if (expressionPlus != null) {
                        expressionPlus.setRightOperand(token);
                        tmpExpr = new Expression();
                        tmpExpr.setLeftOperand(expressionPlus);
                        tmpExpr.setOperator(operator);
                    } else {
                        tmpExpr = new Expression();
                        tmpExpr.setLeftOperand(token);
                        tmpExpr.setOperator(operator);
                    }
                    token = "";
                    exprCreated = true;
                } else if (c == '<') {
                    String operator = String.valueOf(c);
                    if (expressionPlus != null) {
                        expressionPlus.setRightOperand(token);
                        tmpExpr = new Expression();
                        tmpExpr.setLeftOperand(expressionPlus);
                        tmpExpr.setOperator(operator);
                    } else {
                        tmpExpr = new Expression();
                        tmpExpr.setLeftOperand(token);
                        tmpExpr.setOperator(operator);
                    }
                    token = "";
                    exprCreated = true;
                } else if (c == '&') {

                    String operator = String.valueOf(c);
                    // A finished comparison goes into the open group if there is one, otherwise
                    // into the top level, and the joining operator is pushed beside it.
                    if (exprCreated && tmpExpr != null) {
                        tmpExpr.setRightOperand(token);
                        if (bracketCondition != null) {
                            bracketCondition.getExpressions().add(tmpExpr);
                            bracketCondition.getOperators().push(operator);
                        } else {
                            ifCondition.getExpressions().add(tmpExpr);
                            ifCondition.getOperators().push(operator);
                        }
                        tmpExpr = new Expression();
                    } else {
                        // Without a pending comparison, an operator right after ")" joins two
                        // groups at the top level.
                        if (last == ')') {
                            ifCondition.getOperators().push(operator);
                        }
                    }

                    token = "";
                    expressionPlus = null;
                } else if (c == '|') {
                    String operator = String.valueOf(c);
                    if (exprCreated && tmpExpr != null) {
                        tmpExpr.setRightOperand(token);
                        if (bracketCondition != null) {
                            bracketCondition.getExpressions().add(tmpExpr);
                            bracketCondition.getOperators().push(operator);
                        } else {
                            ifCondition.getExpressions().add(tmpExpr);
                            ifCondition.getOperators().push(operator);
                        }
                        tmpExpr = new Expression();
                    } else {
                        if (last == ')') {
                            ifCondition.getOperators().push(operator);
                        }
                    }

                    token = "";
                    expressionPlus = null;
                } else if (c == '+') {

                    // Each "+" wraps what came before, so a+b+c becomes ((a + b) + c), with c set
                    // once the comparison operator arrives.
                    Expression leftExpression = null;
                    if (expressionPlus == null) {
                        leftExpression = new Expression();
                        leftExpression.setLeftOperand(token);
                        leftExpression.setOperator("+");
                    } else {
                        expressionPlus.setRightOperand(token);
                        leftExpression = new Expression();
                        leftExpression.setLeftOperand(expressionPlus);
                        leftExpression.setOperator("+");
                    }
                    expressionPlus = leftExpression;
                    exprCreated = true;
                    token = "";
                }
            }
            // Spaces never become last, so "! =" and a quote, space, quote sequence still match.
            if (c != ' ') last = c;
        }
    }


    public Instruction getThenInstruction() {
        return thenInstruction;
    }

    public void setThenInstruction(Instruction thenInstruction) {
        this.thenInstruction = thenInstruction;
    }

    public Condition getIfCondition() {
        return ifCondition;
    }
}
