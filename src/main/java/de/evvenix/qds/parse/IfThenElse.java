/*
 * Adds an else instruction to IfThen; ScriptParse creates it for blocks with three brace sections.
 */
package de.evvenix.qds.parse;

public class IfThenElse extends IfThen {
    protected Instruction elseInstruction;

    public void setElseInstruction(Instruction elseInstruction) {
        this.elseInstruction = elseInstruction;
    }
    public Instruction getElseInstruction() {
        return elseInstruction;
    }

}
