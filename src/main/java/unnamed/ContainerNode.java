package unnamed;

import java.util.ArrayList;

public class ContainerNode extends LayoutNode {
    public ArrayList<LayoutNode> children = new ArrayList<>();

    public void refreshChildren() {
        if (this.children == null) return;

        int length = this.children.size();
        for (int i = 0; i < length; i++) {
            final LayoutNode child = this.children.get(i);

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
    public final void dispatch(MessageFactory message) {
        super.dispatch(message);

        int length = this.children.size();
        for (int i = 0; i < length; i++) {
            final LayoutNode child = this.children.get(i);
            child.dispatch(message);
        }
    }
}
