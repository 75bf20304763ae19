package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Node (M3G, JSR 184): a scene graph node with a parent and a
 * rendering enable flag. Written from the project's callers only.
 */
public abstract class Node extends Transformable {
    Group parent;
    private boolean renderingEnabled = true;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }
}
