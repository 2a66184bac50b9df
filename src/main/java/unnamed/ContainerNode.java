/*
 * A constraint widget that owns a list of child widgets and passes tree-wide operations down to
 * them. refreshChildren walks nested containers depth-first. reset empties the list before the
 * base reset runs. Solver-variable resets go to this widget first and then to each child, using
 * the same cache.
 */
package unnamed;

import androidx.constraintlayout.solver.Cache;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class ContainerNode extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public void refreshChildren() {
        if (this.children == null) return;

        int length = this.children.size();
        for (int i = 0; i < length; i++) {
            final ConstraintWidget child = this.children.get(i);

            if (child instanceof ContainerNode) {
                ((ContainerNode)child).refreshChildren();
            }
        }
    }

    @Override
    public void reset() {
        this.children.clear();
        super.reset();
    }

    @Override
    public final void resetSolverVariables(Cache message) {
        super.resetSolverVariables(message);

        int length = this.children.size();
        for (int i = 0; i < length; i++) {
            final ConstraintWidget child = this.children.get(i);
            child.resetSolverVariables(message);
        }
    }
}
