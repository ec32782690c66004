/*
 * Splits a script into if-then blocks and an unconditional instruction. The part before "]" is
 * handled first: if it is a block list, it is parsed and moved to preIfThenConditions, otherwise
 * it becomes the instruction. The text after "]" then fills ifThenConditions. Blocks are separated
 * by ":", and each one is cut at "}" into a condition and one or two instructions, held in fields
 * read through the getters.
 */
package de.evvenix.qds.parse;

import de.evvenix.qds.model.Katalog;

import java.util.ArrayList;

public class ScriptParse {
    /**
     * Character classes used by IfThen's condition scanner; only characters in these three strings
     * join a token.
     */
    public static String A_Z = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static String a_z = "abcdefghijklmnopqrstuvwxyz";
    public static String Numbers = "0123456789";

    private Katalog katalog;

    private boolean hasPostCondition;
    private ArrayList<Object> ifThenConditions;
    private ArrayList<Object> preIfThenConditions;

    private Instruction instruction;

    public static String test = "{s1=\"2\"|s1=\"4\"|s2>\"2\"&s3!=\"5\"&s3!=\"\"}{alert;5026}";

    public static String test1 = "true;5026";

    public static String test2 = "5026";

    public ScriptParse() {

    }


    public ArrayList<Object> getIfThenConditions() {
        return ifThenConditions;
    }

    public Katalog getKatalog() {
        return katalog;
    }

    /**
     * Parsing happens on assignment, so the getters reflect the catalog script right afterwards.
     */
    public void setKatalog(Katalog katalog) {
        this.katalog = katalog;
        parse(katalog.getScript());
    }


    public void parse(String test1) {
        // Only this list is reset here; a null script leaves it empty.
        ifThenConditions = new ArrayList<Object>();

        if (test1 != null) {
            String script = test1.trim();
            if (script.contains("]")) {
                hasPostCondition = true;
                // split drops trailing empty parts, so [true;5026] gives one part while
                // [true;5026]{a=1}{b;1} gives two.
                String[] split = script.split("\\]");
                if (split.length == 1) {
                    String unbedinginstructionString = split[0].replace("[", "").trim();
                    if (unbedinginstructionString.startsWith("{")) {
                        parseIfThenElse(unbedinginstructionString);
                    } else {
                        instruction = new Instruction(unbedinginstructionString);
                    }
                } else if (split.length >= 2) {
                    // The leading "[" is stripped from both parts; any parts after the second are
                    // ignored.
                    String instructionString = split[0].replace("[", "").trim();
                    String instructionStringIf = split[1].replace("[", "").trim();
                    if (instructionString.startsWith("{")) {
                        parseIfThenElse(instructionString);
                        // Moves the pre-section blocks aside so the post-section gets a fresh
                        // list.
                        preIfThenConditions = ifThenConditions;
                        ifThenConditions = new ArrayList<>();
                    } else {
                        instruction = new Instruction(instructionString);
                    }
                    parseIfThenElse(instructionStringIf);
                }
            } else {
                parseIfThenElse(script);
            }
        }
    }

    private void parseIfThenElse(String script) {
        if (script.contains("{")) {
            // Example: {s1=1}{x;1}{y;0}:{s2=2}{z;1} gives two blocks. The first splits on "}" into
            // three parts and becomes an IfThenElse; the second splits into two and becomes an
            // IfThen. Blocks with any other part count are skipped.
            String[] ifThens = script.split(":");
            for (String block : ifThens) {
                String[] split = block.split("\\}");
                if (split.length == 3) {
                    IfThenElse ifThenElse = new IfThenElse();
                    // Split removes the closing brace, which parseIfCondition needs in order to
                    // store the final comparison, so it is added back; "{" is stripped from the
                    // instruction parts.
                    ifThenElse.parseIfCondition(split[0] + "}");
                    ifThenElse.setThenInstruction(new Instruction(split[1].replace("{", "")));
                    ifThenElse.setElseInstruction(new Instruction(split[2].replace("{", "")));
                    ifThenConditions.add(ifThenElse);
                }
                if (split.length == 2) {
                    IfThen ifThen = new IfThen();
                    ifThen.parseIfCondition(split[0] + "}");
                    ifThen.setThenInstruction(new Instruction(split[1].replace("{", "")));
                    ifThenConditions.add(ifThen);
                }
            }
        } else {
            // Text without braces is a single unconditional instruction, for example "true;5026".
            instruction = new Instruction(script);
        }
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public boolean hasPostCondition() {
        return hasPostCondition;
    }

    public ArrayList<Object> getPreIfThenConditions() {
        return preIfThenConditions;
    }
}
