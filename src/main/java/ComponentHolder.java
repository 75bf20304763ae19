/**
 * A scene part placed by a TransformNode of its own. It listens to that node and hands each change
 * on to its own listeners (a scene), so they learn that this part moved.
 */
public abstract class ComponentHolder extends EventSource {
    public TransformNode transformNode;

    public ComponentHolder() {
        transformNode = new TransformNode();
        // The holder listens to its own node, so every change of that node reaches onNotify.
        transformNode.addListener(this);
    }

    public ChainedVector getTransform() {
        return transformNode;
    }

    /**
     * Not final: a subclass may take the change itself instead of passing it on.
     */
    public void onNotify(Object source) {
        // Listeners receive 0 whatever the source was.
        notifyListeners(0);
    }
}
