/*
 * Turns a Katalog entry's inhalt text into input rules and checks user input against them.
 * setCatalog stores the catalog and parses it at once, so validate reflects rules only after a
 * catalog is set. For editable entries, parse fills either a character pattern with a maximum
 * length, or digit-count limits before and after a comma plus one forbidden value. For radio,
 * combi and date entries, it splits inhalt and wert into two lists. validate returns
 * VALIDATED_VALUE or the negative code of the first check that fails.
 */
package de.evvenix.qds.parse;

import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.utility.Utility;
import de.evvenix.qds.view.AvailableValues;
import de.evvenix.qds.view.Decimal;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogParser {

    /**
     * Return codes of validate: 1 means accepted, and each failure has its own negative number, so
     * callers can test for a result below 0.
     */
    public static final int VALIDATED_VALUE = 1;
    public static final int NULL_VALUE = -1;
    public static final int FORBIDDEN_VALUE = -2;
    public static final int PRE_DECIMAL_OVER_VALUE = -3;
    public static final int PRE_DECIMAL_UNDER_VALUE = -4;
    public static final int PRE_DECIMAL_UNEQUAL_VALUE = -5;
    public static final int POST_DECIMAL_VALUE_NOT_ALLOWED = -6;
    public static final int POST_DECIMAL_VALUE_REQUIRED = -7;
    public static final int POST_DECIMAL_OVER_VALUE = -8;
    public static final int POST_DECIMAL_UNDER_VALUE = -9;
    public static final int POST_DECIMAL_UNEQUAL_VALUE = -10;

    public static final int MAX_LENGTH_NOT_ALLOWED = -11;
    public static final int PATTERN_NOT_ALLOWED = -12;


    private Katalog catalog;
    private Pattern pattern;
    /**
     * -1 means no length limit. validate only enforces values above 0, so 0 also disables the
     * check.
     */
    private int maxLength = -1;


    public Katalog getCatalog(){
        return catalog;
    }

    /**
     * parse only assigns fields and never clears them, so calling setCatalog again keeps any rule
     * the new catalog does not overwrite.
     */
    public void setCatalog(Katalog catalog){
        this.catalog = catalog;
        parse();
    }


    /**
     * Digit-count limits taken from the first and a later {...} group of inhalt; validate reads
     * these.
     */
    Decimal preDecimal;
    Decimal postDecimal;

    /**
     * Ranges from the first [...] group and from the last of any further ones. validate never
     * reads them; they are only exposed through the getters.
     */
    AvailableValues preDecimalValues;
    AvailableValues postDecimalValues;

    String forbiddenValue;

    ArrayList<String> inhaltValues;
    ArrayList<String> wertValues;


    public CatalogParser(){

    }

    public AvailableValues getPreDecimalValues() {
        return preDecimalValues;
    }

    public AvailableValues getPostDecimalValues() {
        return postDecimalValues;
    }

    public void setPreDecimalValues(AvailableValues preDecimalValues) {
        this.preDecimalValues = preDecimalValues;
    }

    public void setPostDecimalValues(AvailableValues postDecimalValues){
        this.postDecimalValues = postDecimalValues;
    }

    public Decimal getPreDecimal() {
        return preDecimal;
    }

    public Decimal getPostDecimal() {
        return postDecimal;
    }

    public void setPreDecimal(Decimal preDecimal) {
        this.preDecimal = preDecimal;
    }

    public void setPostDecimal(Decimal postDecimal){
        this.postDecimal = postDecimal;
    }

    private void parse(){

        if(catalog == null)
            return;

        String inhalt = catalog.getInhalt();

        if(inhalt == null)
            return;

        if(catalog.isEdit()) {
            // "[A<chars>;<maxLength>]" defines allowed characters and a maximum length
            if(inhalt.startsWith("[A")){
                // Every bracket is removed before splitting. So "[Aabc;5]" gives the parts "Aabc"
                // and "5", hence maxLength 5 and the pattern "[Aabc]*", whose class keeps the
                // leading A.
                String content = inhalt.replace("[","").replace("]","");

                String[] parts = content.split(";");

                try
                {
                    // maxLength is parsed first, so a missing or non-numeric length throws here
                    // and is only printed, leaving pattern unset and maxLength at -1.
                    maxLength = Integer.parseInt(parts[1]);
                    pattern = Pattern.compile("[" + parts[0] + "]*");
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
            else {

                String[] contens = inhalt.split(";");

                // The part before the first ';' holds the groups, and an optional second part is
                // the forbidden value. For example, "{1,3}{2};0" gives role "{1,3}{2}" and
                // forbiddenValue "0".
                String role = contens[0];

                if(contens.length > 1)
                    forbiddenValue = contens[1];

                int starti = 0;
                int preDecimals = 0;
                int postDecimals = 0;

                for (int i = 0; i < role.length(); i++) {
                    char c = role.charAt(i);
                    // Fresh objects are made for each character, but only those filled when a
                    // closing bracket or brace is reached are kept.
                    AvailableValues values = new AvailableValues();
                    Decimal decimals = new Decimal();

                    // Both group kinds share starti, so a group closes against the most recent
                    // opening character of either kind.
                    if (c == '[')
                        starti = i;

                    if (c == ']') {

                        preDecimals++;
                        String range = role.substring(starti, i).replace("[", "").replace("]", "");

                        // A range like "2-9" gives lower value 2 and upper value 9; "5" sets only
                        // the lower value.
                        String[] forbiddenCharacters = range.split("-");

                        try{
                            values.setLowerValue(Integer.parseInt(forbiddenCharacters[0]));
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }

                        if (forbiddenCharacters.length > 1) {
                            try {
                                values.setUpperValue(Integer.parseInt(forbiddenCharacters[1]));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (preDecimals == 1)
                            setPreDecimalValues(values);
                        else
                            setPostDecimalValues(values);
                    }


                    if (c == '{')
                        starti = i;

                    if (c == '}') {
                        postDecimals++;
                        String range = role.substring(starti, i).replace("{","").replace("}", "");

                        // "1,3" gives min 1 and max 3. "2" gives only min 2, which validate treats
                        // as an exact length.
                        String[] decimalCharacters = range.split(",");

                        try {
                            decimals.setMin(Integer.parseInt(decimalCharacters[0]));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (decimalCharacters.length > 1) {
                            try {
                                decimals.setMax(Integer.parseInt(decimalCharacters[1]));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The first {...} group limits the digits before the comma, and any later
                        // one limits the digits after it. So for "{1,3}{2}", the integer part
                        // needs 1 to 3 digits and the fraction exactly 2.
                        if (postDecimals == 1)
                            setPreDecimal(decimals);
                        else
                            setPostDecimal(decimals);
                    }
                }
            }
        }
        else if(catalog.isRadio()){

            String wert = catalog.getWert();

            if(wert == null)
                return;

            // Radio, combi and date entries split both strings on ';' into lists kept at matching
            // positions; no length check ties the two lists together.
            String[] wertSplits = wert.split(";");
            String[] inhaltSplits = inhalt.split(";");

            inhaltValues = new ArrayList<>();
            wertValues = new ArrayList<>();

            for(String s : inhaltSplits)
                inhaltValues.add(s);

            for(String s : wertSplits)
                wertValues.add(s);
        }
        else if(catalog.isCombi()){

            String wert = catalog.getWert();

            if(wert == null)
                return;

            String[] wertSplits = wert.split(";");
            String[] inhaltSplits = inhalt.split(";");

            inhaltValues = new ArrayList<>();
            wertValues = new ArrayList<>();

            for(String s : inhaltSplits)
                inhaltValues.add(s);

            for(String s : wertSplits)
                wertValues.add(s);
        }
        else if(catalog.isDatum()){

            String wert = catalog.getWert();

            if(wert == null)
                return;

            String[] wertSplits = wert.split(";");
            String[] inhaltSplits = inhalt.split(";");

            inhaltValues = new ArrayList<>();
            wertValues = new ArrayList<>();

            for(String s : inhaltSplits)
                inhaltValues.add(s);

            for(String s : wertSplits)
                wertValues.add(s);
        }
    }

    public ArrayList<String> getInhaltValues(){

        return inhaltValues;
    }

    public ArrayList<String> getWertValues(){

        return wertValues;
    }

    public String getForbiddenValue() {
        return forbiddenValue;
    }

    public void setForbiddenValue(String forbiddenValue) {
        this.forbiddenValue = forbiddenValue;
    }

    public int validate(String input){

        // Checks run in a fixed order and the first failure returns, so each input gets exactly
        // one code.
        if(Utility.isNullOrEmpty(input))
            return NULL_VALUE;

        if(maxLength > 0)
        {
            if(input.length()>maxLength)
                return MAX_LENGTH_NOT_ALLOWED;
        }

        // A compiled pattern decides alone: its result returns at once, and the forbidden-value
        // and decimal checks are skipped.
        if(pattern != null){
            Matcher matcher = pattern.matcher(input);

            return matcher.matches() ? VALIDATED_VALUE : PATTERN_NOT_ALLOWED;
        }

        if(input.equalsIgnoreCase(forbiddenValue))
            return FORBIDDEN_VALUE;

        if(preDecimal != null){

            String[] inputValues = new String[] {};

            int preDecimalLength = 0;

            try
            {
                // With "{1,3}{2}", "12,34" splits into "12" and "34"; both lengths are 2, so both
                // pass and validate returns 1. "1234,5" fails on the integer part with -3.
                inputValues = input.split(",");

                preDecimalLength = inputValues[0].length();

            }
            catch (Exception ex){
                ex.printStackTrace();
            }


            if(preDecimal.getMin() != null){
                if(preDecimal.getMax() != null){

                    if(preDecimalLength > preDecimal.getMax())
                        return PRE_DECIMAL_OVER_VALUE;

                    if(preDecimalLength < preDecimal.getMin())
                        return PRE_DECIMAL_UNDER_VALUE;
                }
                else {
                    if(preDecimalLength != preDecimal.getMin())
                        return PRE_DECIMAL_UNEQUAL_VALUE;
                }
            }
        }

        // Without a postDecimal rule, any comma is rejected, even when preDecimal was checked.
        if(postDecimal == null){
            if(input.contains(","))
                return POST_DECIMAL_VALUE_NOT_ALLOWED;
        }
        else
        {
            // String.split drops trailing empty strings, so "12," yields one part and returns
            // POST_DECIMAL_VALUE_REQUIRED.
            String[] inputValues = input.split(",");

            if (inputValues.length < 2) {
                return POST_DECIMAL_VALUE_REQUIRED;
            } else {
                int postDecimalLength = inputValues[1].length();

                if (postDecimal.getMin() != null) {
                    if (postDecimal.getMax() != null) {

                        if (postDecimalLength > postDecimal.getMax())
                            return POST_DECIMAL_OVER_VALUE;

                        if (postDecimalLength < postDecimal.getMin())
                            return POST_DECIMAL_UNDER_VALUE;
                    } else {
                        if (postDecimalLength != postDecimal.getMin())
                            return POST_DECIMAL_UNEQUAL_VALUE;
                    }
                }
            }
        }

        return VALIDATED_VALUE;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
