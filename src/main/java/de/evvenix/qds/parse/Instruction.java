/*
 * Interprets one instruction string of a script. The constructor splits it on "&" into entries and
 * extracts sub-instruction flags and a default value. The query methods test the raw text, with
 * spaces removed, for fixed prefixes and suffixes. Example: alert;1 & wert="7" yields alert mapped
 * to true and a default value of 7.
 */
package de.evvenix.qds.parse;

import de.evvenix.qds.utility.Utility;

import java.util.HashMap;

public class Instruction {
    private String instructions;
    /**
     * Keys are the text before ";", and a value is stored only for "1" or "0"; any other flag
     * leaves the key out.
     */
    private HashMap<String, Boolean> subInstructions = new HashMap<String, Boolean>();
    private String defaultValue;

    /**
     * A null string makes split throw; the exception is swallowed, leaving no sub-instructions and
     * no default value.
     */
    public Instruction(String instructions) {
        this.instructions = instructions;

        try {
            String[] splitInstruction = this.instructions.split("&");
            for (String instructionEntry : splitInstruction) {
                instructionEntry = instructionEntry.trim();
                if (instructionEntry.contains(";")) {
                    String[] split = instructionEntry.split(";");
                    // split drops trailing empty parts, so "wert=5;" ends up in the one-part
                    // branch below.
                    if (split.length == 2) {
                        String subAktion = split[0];
                        String showSubActionValue = split[1];
                        if (showSubActionValue != null) {
                            showSubActionValue = showSubActionValue.trim();
                        }
                        if ("1".equals(showSubActionValue)) {
                            this.subInstructions.put(subAktion, true);
                        } else if ("0".equals(showSubActionValue)) {
                            this.subInstructions.put(subAktion, false);
                        }
                    }
                    if (split.length == 1) {
                        if (split[0].startsWith("wert=")) {
                            // Every "wert=" and every double quote is removed, so wert="7" gives
                            // 7.
                            defaultValue = split[0].replace("wert=", "");
                            defaultValue = defaultValue.replace("\"", "");
                        }
                    }
                } else {
                    if (instructionEntry.startsWith("wert=")) {
                        defaultValue = instructionEntry.replace("wert=", "");
                        defaultValue = defaultValue.replace("\"", "");
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    public HashMap<String, Boolean> getSubInstructions() {
        return subInstructions;
    }

    public boolean isRequired() {
        if (Utility.isNullOrEmpty(instructions)) return false;
        String scriptTest = instructions.replace(" ", "");
        // Example: "{ true ; 5026}" becomes "{true;5026}" and counts as required.
        return scriptTest.startsWith("true;") || scriptTest.startsWith("{true;");
    }

    public boolean invisible() {
        if (Utility.isNullOrEmpty(instructions)) return false;
        String scriptTest = instructions.replace(" ", "");
        return scriptTest.startsWith("false;") || scriptTest.startsWith("{false;");
    }

    public boolean isEnd() {
        if (Utility.isNullOrEmpty(instructions)) return false;
        String scriptTest = instructions.replace(" ", "");
        // The marker is checked case-sensitively at the very end, optionally followed by a closing
        // brace.
        return scriptTest.endsWith("E") || scriptTest.endsWith("E}");
    }

    public boolean hasLink() {
        return instructions != null && instructions.replace(" ", "").startsWith("link&");
    }

    public boolean hasErrorMessage() {
        // Matches "error" anywhere in the text, case-sensitively, unlike hasOnlyErrorMessage.
        return instructions != null && instructions.contains("error");
    }

    public boolean hasOnlyErrorMessage() {
        return instructions != null && instructions.equalsIgnoreCase("error");
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
