/*
 * Evaluates one addition or comparison against a map of field values. The left operand is either a
 * nested Expression, evaluated recursively, or a key looked up in the map. The right operand
 * string is read as a number literal or, if that fails, also as a map key. eval then applies "+",
 * "!=", "=", "<" or ">" and returns a Double for "+" and a Boolean otherwise. The resolved
 * operands are stored in fields and converted in place by the comparison branches.
 */
package de.evvenix.qds.parse;

import android.util.Log;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Map;

public class Expression {
    /**
     * Either a String map key or a nested Expression whose result becomes the left value; IfThen
     * builds left-nested "+" chains this way.
     */
    private Object leftOperand;
    /**
     * Literal or map key, parsed in eval as an Integer, or as a Double when it contains a comma.
     */
    private String rightOperand;
    private String operator;

    /**
     * Resolved operands of the latest eval call; the numeric branches overwrite them with Double
     * conversions.
     */
    private Object leftValue = null;
    private Object rightValue = null;

    public Expression() {

    }

    public Object getLeftOperand() {
        return leftOperand;
    }

    public String getRightOperand() {
        return rightOperand;
    }

    public String getOperator() {
        return operator;
    }

    public void setLeftOperand(Object leftOperand) {
        this.leftOperand = leftOperand;
    }

    public void setRightOperand(String rightOperand) {
        this.rightOperand = rightOperand;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * True when the default-locale NumberFormat consumes the whole string. With a decimal-comma
     * locale "2,5" qualifies, while "2,5x" stops early and does not. An empty string also passes,
     * because nothing needs consuming.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    /**
     * Returns Boolean false for a null map, an unknown operator or any exception, which is printed
     * and swallowed. Example: with data {s1="2"}, left "s1", operator "=" and right "2",
     * rightValue becomes Integer 2. leftValue "2" is not a Double, so "2".equals("2") gives true.
     */
    public Object eval(Map<String, Object> data) {
        boolean result = false;
        try {
            if (null == data) return result;

            if (null != leftOperand) {
                if (leftOperand instanceof Expression) {
                    leftValue = ((Expression) leftOperand).eval(data);
                } else {
                    // Left operands that are not Expressions are used directly as map keys.
                    leftValue = data.get(leftOperand);
                }
            }
            // A missing key compares as the empty string.
            if (null == leftValue) leftValue = "";

            // When rightOperand is null, rightValue keeps whatever an earlier eval left in the
            // field.
            if (null != rightOperand) {
                if ("".equals(rightOperand)) {
                    rightValue = "";
                } else {
                    // Without a comma, an integer literal is tried first: "5" gives Integer 5,
                    // while "s2" fails to parse and is read from the map instead.
                    if (!rightOperand.contains(",")) {
                        try {
                            rightValue = Integer.valueOf(rightOperand.toString());
                        } catch (Exception e) {
                            rightValue = data.get(rightOperand);
                        }
                    } else {
                        // A decimal comma becomes a point, so "2,5" gives Double 2.5; text that
                        // still does not parse is looked up under the original string.
                        rightValue = rightOperand.replace(",", ".");
                        try {
                            rightValue = Double.parseDouble(rightOperand.replace(",", "."));
                        } catch (Exception e) {
                            rightValue = data.get(rightOperand);
                        }
                    }
                }
            }

            // Any value that does not parse as a double counts as 0, so left "3" and right "x"
            // give 3.0. The sum is returned as a Double, not a Boolean.
            if ("+".equalsIgnoreCase(operator)) {
                Double leftNumber = 0d;
                Double rightNumber = 0d;
                try {
                    leftNumber = Double.parseDouble(leftValue.toString());
                } catch (Exception e) {
                }
                try {
                    rightNumber = Double.parseDouble(rightValue.toString());
                } catch (Exception e) {
                }
                Log.d("Gimk sum: ", leftNumber + rightNumber + "");
                return leftNumber + rightNumber;
            }
            if ("!=".equalsIgnoreCase(operator)) {
                if (leftValue != null) {
                    // Only a Double left value gets numeric equality; the right value is coerced
                    // to Double first, because Double.equals(Integer) is never true.
                    if (leftValue instanceof Double) {
                        if (rightValue instanceof Integer) {
                            rightValue = ((Integer) rightValue).doubleValue();
                        } else if (rightValue instanceof String) {
                            rightValue = Double.valueOf(rightValue.toString().replace(",", "."));
                        }
                        result = leftValue.equals(rightValue) ? false : true;
                    } else {
                        // Every other left value is compared with the right value's text, so an
                        // Integer 2 from the map against "2" counts as unequal here.
                        result = leftValue.equals(rightValue.toString()) ? false : true;
                    }
                }
            } else if ("=".equalsIgnoreCase(operator)) {
                if (leftValue != null) {
                    if (leftValue instanceof Double) {
                        if (rightValue instanceof Integer) {
                            rightValue = ((Integer) rightValue).doubleValue();
                        } else if (rightValue instanceof String) {
                            rightValue = Double.valueOf(rightValue.toString().replace(",", "."));
                        }
                        result = leftValue.equals(rightValue);
                    } else {
                        Log.d("evvenix: ", leftOperand + "=" + rightValue + "-" + leftValue.equals(rightValue.toString()));
                        result = leftValue.equals(rightValue.toString());
                    }
                }
            } else if ("<".equalsIgnoreCase(operator)) {
                if (leftValue != null) {
                    if (leftValue instanceof Double) {
                        if (rightValue instanceof Integer) {
                            rightValue = ((Integer) rightValue).doubleValue();
                        } else if (rightValue instanceof String) {
                            rightValue = Double.valueOf(rightValue.toString().replace(",", "."));
                        }
                        // Strictly less: a compareTo result of zero or more gives false. A null
                        // right value throws into the outer catch, which leaves the result false.
                        result = ((Double) leftValue).compareTo((Double) rightValue) >= 0 ? false : true;
                    } else if (leftValue instanceof String) {
                        // Numeric text is compared as a number, so "10" < 9 is false. Non-numeric
                        // text falls back to lexicographic order, where "10" sorts before "9".
                        if (isNumeric((String) leftValue)) {
                            leftValue = Double.valueOf(((String) leftValue).replace(",", "."));
                            if (rightValue instanceof Integer) {
                                rightValue = ((Integer) rightValue).doubleValue();
                            } else if (rightValue instanceof String) {
                                rightValue = Double.valueOf(rightValue.toString().replace(",", "."));
                            }
                            result = ((Double) leftValue).compareTo((Double) rightValue) >= 0 ? false : true;

                        } else {
                            result = ((String) leftValue).compareTo(rightValue.toString()) >= 0 ? false : true;
                        }
                    } else {
                        try {
                            // Any other left type is compared raw; a type mismatch throws
                            // ClassCastException, which is printed and leaves the result false.
                            result = ((Comparable) leftValue).compareTo((Comparable) rightValue) >= 0 ? false : true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (">".equalsIgnoreCase(operator)) {
                // Mirrors "<", with a compareTo result of zero or less giving false.
                if (leftValue != null) {
                    if (leftValue instanceof Double) {
                        if (rightValue instanceof Integer) {
                            rightValue = ((Integer) rightValue).doubleValue();
                        } else if (rightValue instanceof String) {
                            rightValue = Double.valueOf(rightValue.toString().replace(",", "."));
                        }
                        result = ((Double) leftValue).compareTo((Double) rightValue) <= 0 ? false : true;
                    } else if (leftValue instanceof String) {
                        if (isNumeric((String) leftValue)) {
                            leftValue = Double.valueOf(((String) leftValue).replace(",", "."));
                            if (rightValue instanceof Integer) {
                                rightValue = ((Integer) rightValue).doubleValue();
                            } else if (rightValue instanceof String) {
                                rightValue = Double.valueOf(rightValue.toString().replace(",", "."));
                            }
                            result = ((Double) leftValue).compareTo((Double) rightValue) <= 0 ? false : true;

                        } else {
                            result = ((String) leftValue).compareTo(rightValue.toString()) <= 0 ? false : true;
                        }
                    } else {
                        try {
                            result = ((Comparable) leftValue).compareTo((Comparable) rightValue) <= 0 ? false : true;
                        } catch (Exception e) {
                            e.printStackTrace();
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

        // A nested left operand prints through its own toString, so a chain reads like "s1 + s2 >
        // 5".
        return leftOperand + " " + operator + " " + rightOperand;
    }

}
