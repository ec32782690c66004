/*
 * Evaluates a compound boolean built from child Expression or nested Condition objects joined by
 * "&" and "|", where operator i sits between child i and child i+1. eval folds the children
 * strictly left to right with no precedence, so a | b & c acts as (a | b) & c. toString rebuilds
 * text from the same two stacks.
 */
package de.evvenix.qds.parse;

import java.util.Map;
import java.util.Stack;

public class Condition extends Expression {
	// expressions - Expression/Condition elements stored in this stack
	private Stack<Object> expressions = new Stack<Object>();
	// operators - operators between consecutive expressions
	private Stack<String> operators = new Stack<String>();

	public Stack<Object> getExpressions() {
		return expressions;
	}

	public void setExpressions(Stack<Object> expressions) {
		this.expressions = expressions;
	}

	public Stack<String> getOperators() {
		return operators;
	}

	public void setOperators(Stack<String> operators) {
		this.operators = operators;
	}

	@Override
	public Object eval(Map<String, Object> parameters) {
		boolean result = false;
		try {
			// An empty stack leaves result false. A child whose eval does not return a Boolean
			// throws; the exception is caught below and the value reached so far is returned.
			for (int i = 0; i < expressions.size(); i++) {
				Object current = expressions.elementAt(i);
                if(i==0){
                	if (current instanceof Condition) {
    					Condition c = (Condition) current;
    					result=(Boolean) c.eval(parameters);
    				} else if (current instanceof Expression) {
    					Expression e = (Expression) current;
    					result = (Boolean) e.eval(parameters);
    				}
                }else{
					// elementAt throws if there are fewer operators than needed, which ends the
					// loop with the result so far. An operator other than "&" or "|" leaves result
					// unchanged, and that child is not evaluated.
					String operator = (String) operators.elementAt(i - 1);
					
					if (current instanceof Condition) {
						Condition c = (Condition) current;
						
						if ("&".equalsIgnoreCase(operator)) {
							// Java's && skips c.eval when result is already false. The "|" branch
							// likewise skips it when result is true, so some children may never be
							// evaluated.
							if (result == true && ((Boolean) c.eval(parameters)).booleanValue() == true)
								result = true;
							else
								result = false;
						}
						else if ("|".equalsIgnoreCase(operator)) {
							if (result == false && ((Boolean) c.eval(parameters)).booleanValue() == false)
								result = false;
							else
								result = true;
						}
					} else if (current instanceof Expression) {
						Expression e = (Expression) current;
						if ("&".equalsIgnoreCase(operator)) {
							if (result == true && ((Boolean) e.eval(parameters)).booleanValue() == true)
								result = true;
							else
								result = false;
						} else if ("|".equalsIgnoreCase(operator)) {
							if (result== false && ((Boolean) e.eval(parameters)).booleanValue() == false)
								result = false;
							else
								result = true;
						}
					}	
                }
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString() {
		String str = "";
		for (int i = 0; i < this.expressions.size(); i++) {
			try {
				// Operators are added without spacing, so children a and b joined by "&" print as
				// "a &b ". A missing operator is silently ignored.
				if (i > 0)
					str += operators.get(i - 1);
			} catch (Exception e) {
			}

			str += (expressions.get(i) + " ");
		}

		return str;
	}
}
