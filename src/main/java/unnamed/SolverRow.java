/*
 * One row of a linear system, kept as a pivot variable, a constant and a coefficient vector, and
 * printed as the pivot, then " = ", then the constant and terms. The add methods write constraint
 * terms into the vector, and findPivot picks the most negative allowed entry. setPivotVariable
 * moves a variable out of the vector into the pivot slot and rescales. addSingleVariable and
 * addRow fold known values or whole rows into this one by adjusting the constant.
 */
package unnamed;

import java.util.ArrayList;

public class SolverRow implements LinearSystem.Row {
    
    /**
     * Pivot variable; when null, toString prints "0" in its place.
     */
    public SolverVariable variable = null;
    public float constant = 0.0F;
    public RowVector vector;
    public ArrayList<SolverVariable> variables = new ArrayList<>();
    public boolean dirty = false;


    @Override
    public SolverVariable getPivotCandidate(boolean[] boolArray) {
            SolverVariable variable = this.findPivot(boolArray, null);
            return variable;
    }

    /**
     * Writes each nonzero term with its sign ahead of the magnitude. The first term gets "- " only
     * when negative, and later terms get " + " or " - ". A coefficient of exactly 1 is written
     * without a number: y at -2 adds " - " and then 2.0, while z at 1 adds " + " and no number.
     */
    @Override
    public String toString() {
        String text = StringFactory.concat(this.variable == null ? "0" : StringFactory.builder("").append(this.variable).toString(), " = ");
        boolean hasTerms;
        if (this.constant != 0.0F) {
            text = StringFactory.builder(text).append(this.constant).toString();
            hasTerms = true;
        } else {
            hasTerms = false;
        }

        int count = this.vector.size();

        for (int index = 0; index < count; ++index) {
            SolverVariable term = this.vector.variableAt(index);
            // Null variables and zero coefficients are skipped.
            if (term != null) {
                float coefficient = this.vector.coefficientAt(index);
                if (coefficient != 0.0F) {
                    String name = term.toString();
                    if (!hasTerms) {
                        if (coefficient < 0.0F) {
                            text = StringFactory.builder(text).append("- ").toString();
                            coefficient *= -1.0F;
                        }
                    } else if (coefficient > 0.0F) {
                        text = StringFactory.builder(text).append(" + ").toString();
                    } else {
                        text = StringFactory.builder(text).append(" - ").toString();
                        coefficient *= -1.0F;
                    }

                    StringBuilder builder;
                    if (coefficient == 1.0F) {
                        builder = new StringBuilder();
                    } else {
                        builder = new StringBuilder();
                        builder.append(text);
                        builder.append(coefficient);
                        // Text becomes a single space so the name is set apart from the number;
                        // with coefficient 1 the builder starts empty and text still holds the
                        // sign prefix.
                        text = " ";
                    }

                    text = StringFormatter.join(builder, text, name);
                    hasTerms = true;
                }
            }
        }

        // With no constant and no nonzero term, "0.0" is joined after " = " through
        // StringFactory.concat.
        return !hasTerms ? StringFactory.concat(text, "0.0") : text;
    }
    
    /**
     * Coefficient storage for a row; toString reads entries by index from 0 to size()-1 and allows
     * a null variable at an index.
     */
    public interface RowVector {
        float coefficientOf(SolverVariable variable);
        
        boolean containsVariable(SolverVariable variable);
        
        int size();
        
        void clear();
        
        SolverVariable variableAt(int index);
        
        void addVariable(SolverVariable variable, float value, boolean removeValue);
        
        void reset();
        
        float coefficientAt(int index);
        
        float removeVariable(SolverVariable variable, boolean removeValue);
        
        float addRowCoefficient(SolverRow row, boolean removeValue);
        
        void scaleBy(float value);
        
        void addVariableValue(SolverVariable variable, float value);
    }
    
    /**
     * Leaves vector null, so vector must be set before any method here that reads it.
     */
    public SolverRow() {
    }

    public SolverRow(MessageFactory cache) {
        this.vector = new LinkedRowVector(this, cache);
    }
    
    /**
     * Adds two error variables of the given strength, the first with coefficient +1 and the second
     * with -1.
     */
    public final void addSingleEquality(LinearSystem system, int strength) {
        this.vector.addVariableValue(system.createErrorVariable(strength), 1.0F);
        this.vector.addVariableValue(system.createErrorVariable(strength), -1.0F);
    }

    /**
     * A nonzero strength becomes the constant as its absolute value, and its sign picks the term
     * signs. -8 gives constant 8 with A +1, B -1, C -1, while 8 gives A -1, B +1, C +1. Zero
     * leaves the constant as it was and uses the positive-case signs.
     */
    public final void addEquality(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, int strength) {
        boolean negative = false;
        if (strength != 0) {
            if (strength < 0) {
                strength *= -1;
                negative = true;
            }

            this.constant = (float)strength;
        }

        if (!negative) {
            this.vector.addVariableValue(variableA, -1.0F);
            this.vector.addVariableValue(variableB, 1.0F);
            this.vector.addVariableValue(variableC, 1.0F);
        } else {
            this.vector.addVariableValue(variableA, 1.0F);
            this.vector.addVariableValue(variableB, -1.0F);
            this.vector.addVariableValue(variableC, -1.0F);
        }

    }

    /**
     * Same scheme with C's sign flipped: margin 5 gives constant 5 with A -1, B +1, C -1; margin
     * -5 gives constant 5 with A +1, B -1, C +1.
     */
    public final void addGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, int margin) {
        boolean negative = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                negative = true;
            }

            this.constant = (float)margin;
        }

        if (!negative) {
            this.vector.addVariableValue(variableA, -1.0F);
            this.vector.addVariableValue(variableB, 1.0F);
            this.vector.addVariableValue(variableC, -1.0F);
        } else {
            this.vector.addVariableValue(variableA, 1.0F);
            this.vector.addVariableValue(variableB, -1.0F);
            this.vector.addVariableValue(variableC, 1.0F);
        }

    }

    /**
     * Keeps the strictly smallest negative coefficient among allowed variables, so ties go to the
     * earlier index and null comes back when none qualify. exclude is indexed by variable id and
     * may be null, and avoid is skipped. Example: y at -1 (type 3), z at -3 (type 1) and w at -2
     * (type 4) returns w.
     */
    public final SolverVariable findPivot(boolean[] exclude, SolverVariable avoid) {

        SolverVariable variable = null;
        float min  = 0.0F;
            int count;
             count = this.vector.size();
             int index = 0;

            while(index < count) {
                float value = this.vector.coefficientAt(index);
                if (value < 0.0F) {
                    SolverVariable variable2 = this.vector.variableAt(index);
                    // only slack or error variables (types 3 and 4) with the most negative coefficient
                    if ((exclude == null || !exclude[variable2.id]) && variable2 != avoid && (variable2.type == 3 || variable2.type == 4) && value < min) {
                       min = value;
                       variable = variable2;
                    }
                }

                ++index;
            }


        return variable;
    }

    /**
     * An existing pivot goes back into the vector with coefficient -1 before the new one is taken
     * out. The removed coefficient is negated into amount; unless amount is 1, the constant is
     * divided by it and amount is passed to scaleBy. Example: coefficient 2 gives amount -2 and
     * turns constant 6 into -3.
     */
    public final void setPivotVariable(SolverVariable variable) {
        if (this.variable != null) {
            this.vector.addVariableValue(this.variable, -1);
            this.variable = null;
        }

            float amount = this.vector.removeVariable(variable, true) * -1.0F;

            this.variable = variable;
            if (amount != 1.0F) {
                this.constant /= amount;
                this.vector.scaleBy(amount);
            }

    }

    /**
     * Leaves the variables list untouched.
     */
    public final void reset() {
        this.variable = null;
        this.vector.clear();
        this.constant = 0.0F;
        this.dirty = false;
    }

    /**
     * Only variables with a final value are folded in. The constant gains coefficient times
     * computedValue, for example 1 + 3 × 4 = 13. The variable then leaves the vector and, when
     * doValue is set, is told to drop this row.
     */
    public final void addSingleVariable(SolverVariable variable, boolean doValue) {
        if (!variable.isFinalValue)
            return;
            float amount = this.vector.coefficientOf(variable);
            this.constant = this.constant + amount * variable.computedValue;
            this.vector.removeVariable(variable, doValue);

        if (doValue) {
            variable.removeFromRow(this);
        }

    }

    /**
     * The factor returned by addRowCoefficient scales row.constant into this constant. With
     * removeValue set, row.variable must be non-null, because it is told to drop this row.
     */
    public void addRow(SolverRow row, boolean removeValue) {
        float amount = this.vector.addRowCoefficient(row, removeValue);
        this.constant += amount * row.constant;
        if (removeValue) {
            row.variable.removeFromRow(this);
        }

    }

}
