package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Transformable (M3G, JSR 184): an object with its own
 * transform. Written from the project's callers only.
 */
public abstract class Transformable extends Object3D {
    private final Transform transform = new Transform();

    /** Copies the given matrix; null stands for the identity. */
    public void setTransform(Transform transform) {
        if (transform == null) {
            this.transform.setIdentity();
        } else {
            this.transform.set(transform);
        }
    }
}
