/*
 * Decides the validation state of one Pruefungen entry from its catalog script and a map of field
 * values. validate first runs fixed checks on the catalog, then reparses the script with a reused
 * ScriptParse. It walks the if-then blocks in order, evaluating each condition against the map and
 * acting on the instruction chosen. The first instruction that signals an error, an empty
 * getBemerkung where one is required, or the end of a group decides the result; if none does,
 * VALUE_OK is returned.
 */
package de.evvenix.qds.parse;

import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.Utility;

import java.util.Map;

public class ScriptValidator {

    /**
     * Result codes of validate; 0, returned when there is no catalog, has no named constant.
     */
    public static final int VALUE_ERROR = -2;
    public static final int VALUE_REQUIRED = -1;
    public static final int VALUE_OK = 1;
    public static final int END_GROUP = 2;
    private Pruefungen pruefungen;
    private ScriptParse scriptParse;

    private String nextCatalog;

    public ScriptValidator(Pruefungen pruefung) {
        this.pruefungen = pruefung;
        scriptParse = new ScriptParse();

    }


    /**
     * eval maps field keys to values for condition evaluation. Checks run in a fixed order and the
     * first match returns: no catalog gives 0, noValidation gives VALUE_OK, and then the
     * required-getBemerkung checks follow before any block is looked at.
     */
    public int validate(Map<String, Object> eval) {

        Katalog catalog = pruefungen.getCatalog();
        if (catalog == null) return 0;

        if (catalog.noValidation()) return VALUE_OK;
        // A date catalog whose getWert is "true" needs a non-empty getBemerkung.
        if (catalog.isDatum() && "true".equalsIgnoreCase(catalog.getWert())) {
            if(Utility.isNullOrEmpty(pruefungen.getBemerkung())){
                return VALUE_REQUIRED;
            }
        }

        // parsen
        scriptParse.parse(catalog.getScript());
        // With a post-section, a required unconditional instruction also demands getBemerkung
        // before any block is checked.
        if (scriptParse.hasPostCondition() && scriptParse.getInstruction() != null && scriptParse.getInstruction().isRequired()) {
            if (Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                return VALUE_REQUIRED;
            }
        }
        if (!Utility.isNullOrEmpty(scriptParse.getIfThenConditions())) {
            for (Object block : scriptParse.getIfThenConditions()) {
                // IfThenElse extends IfThen, so it has to be excluded here to reach its own branch
                // below.
                if (block instanceof IfThen && !(block instanceof IfThenElse)) {
                    IfThen ifThen = (IfThen) block;
                    // The condition's result is unboxed, so anything other than a Boolean throws.
                    if ((boolean) ifThen.getIfCondition().eval(eval)) {
                        // if true
                        Instruction thenInstruction = ifThen.getThenInstruction();
                        if (thenInstruction != null) {
                            // An error marker wins over every other flag of the same instruction.
                            if (thenInstruction.hasErrorMessage()) {
                                return VALUE_ERROR;
                            }
                            // A required instruction with getBemerkung filled ends the group only
                            // if it also carries the end marker; otherwise the loop moves on to
                            // the next block.
                            if (thenInstruction.isRequired()) {
                                if (Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                                    return VALUE_REQUIRED;
                                } else if (thenInstruction.isEnd()) {
                                    return END_GROUP;
                                }
                            } else if (thenInstruction.isEnd()) {
                                return END_GROUP;
                            }
                        }
                    }


                } else if (block instanceof IfThenElse) {
                    IfThenElse ifThenElse = (IfThenElse) block;
                    if ((boolean) ifThenElse.getIfCondition().eval(eval)) {
                        // if true
                        Instruction thenInstruction = ifThenElse.getThenInstruction();
                        if (thenInstruction != null) {
                            if (thenInstruction.hasErrorMessage()) {
                                return VALUE_ERROR;
                            }
                            if (thenInstruction.isRequired()) {
                                if (Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                                    return VALUE_REQUIRED;
                                } else if (thenInstruction.isEnd()) {
                                    return END_GROUP;
                                }
                            } else if (thenInstruction.isEnd()) {
                                return END_GROUP;
                            }
                        }

                        // if false
                    } else {
                        // The else instruction is judged by the same rules as a then instruction.
                        Instruction thenInstruction = ifThenElse.getElseInstruction();
                        if (thenInstruction != null) {
                            if (thenInstruction.hasErrorMessage()) {
                                return VALUE_ERROR;
                            }
                            if (thenInstruction.isRequired()) {
                                if (Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                                    return VALUE_REQUIRED;
                                } else if (thenInstruction.isEnd()) {
                                    return END_GROUP;
                                }
                            } else if (thenInstruction.isEnd()) {
                                return END_GROUP;
                            }
                        }
                    }

                }
            }
            // No block decided the outcome, so the entry is valid.
            return VALUE_OK;
        } else {
            // Without blocks, the unconditional instruction is judged like a then instruction,
            // except that there is no error check.
            Instruction instruction = scriptParse.getInstruction();
            if (instruction != null) {
                if (instruction.isRequired()) {
                    if (Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                        return VALUE_REQUIRED;
                    } else if (instruction.isEnd()) {
                        return END_GROUP;
                    }
                } else if (instruction.isEnd()) {
                    return END_GROUP;
                }
            }
        }


        return VALUE_OK;
    }

    public String getNextCatalog() {
        return nextCatalog;
    }

    public ScriptParse getScriptParse() {
        return scriptParse;
    }
}
