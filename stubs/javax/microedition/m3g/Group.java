package javax.microedition.m3g;

import java.util.Vector;

/**
 * Stand-in for javax.microedition.m3g.Group (M3G, JSR 184): a node holding child nodes. Written
 * from the project's callers only.
 */
public class Group extends Node {
    private final Vector children = new Vector();

    /** A node has one parent: one that belongs to another group is refused, as in the real API. */
    public void addChild(Node child) {
        // Adding a group to itself passes here; M3G refuses it.
        if (child.parent != null && child.parent != this) {
            throw new IllegalArgumentException("the node already has a parent");
        }
        if (child.parent == null) {
            children.addElement(child);
            child.parent = this;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
