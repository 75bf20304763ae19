package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Camera (M3G, JSR 184): a camera node with a perspective
 * projection. Written from the project's callers only; it projects nothing.
 */
public class Camera extends Node {
    private final float[] perspective = new float[4];

    /** fovy in degrees, then aspect ratio, near and far plane. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        // Nothing is checked here; M3G refuses zero or negative values and a fovy of 180 or more.
        perspective[0] = fovy;
        perspective[1] = aspectRatio;
        perspective[2] = near;
        perspective[3] = far;
    }
}
