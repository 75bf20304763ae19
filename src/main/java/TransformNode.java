/*
 * A ChainedVector that mirrors its stored rotation or translation in an M3G Transform and composes
 * that transform with its parents'. setValues and setVector each reset the transform first, so the
 * most recent call alone defines it. getWorldTransform multiplies down the parent chain from the
 * root.
 */
import javax.microedition.m3g.Transform;

public final class TransformNode extends ChainedVector {
    public Transform transform;

    public TransformNode() {
        transform = new Transform();
    }

    public final ChainedVector createEmpty() {
        return new TransformNode();
    }

    public final void reset() {
        super.reset();
        transform.setIdentity();
    }

    public final void setValues(float axisX, float axisY, float axisZ, float angle) {
        super.setValues(axisX, axisY, axisZ, angle);
        transform.setIdentity();
        // angle is given in radians, M3G expects degrees
        transform.postRotate(angle * 180.0f / (float) Math.PI, axisX, axisY, axisZ);
    }

    public final void setVector(float x, float y, float z) {
        super.setVector(x, y, z);
        transform.setIdentity();
        transform.postTranslate(x, y, z);
    }

    public final Transform getWorldTransform() {
        // combine with the parent's transform when there is one
        if (parent != null) {
            // The root returns a new copy, so post-multiplying it leaves every node's own
            // transform unchanged: world = root × … × parent × this.
            final Transform merged = ((TransformNode) parent).getWorldTransform();
            merged.postMultiply(transform);
            return merged;
        }
        // A copy is returned, so callers can change the result without touching this node's
        // transform.
        return new Transform(transform);
    }

    public final Object handleParams(String[] args) {
        return null;
    }

    public final void onNotify(Object source) {
    }
}
