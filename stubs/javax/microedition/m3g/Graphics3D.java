package javax.microedition.m3g;

import java.util.Vector;

/**
 * Stand-in for javax.microedition.m3g.Graphics3D (M3G, JSR 184), the renderer. It draws nothing:
 * it keeps whether a target is bound, the camera and the lights it is given. As the real API
 * states, binding while a target is bound, and releasing, clearing or rendering with none bound,
 * throw IllegalStateException. Written from the project's callers only.
 */
public class Graphics3D {
    public static final int DITHER = 4;
    public static final int TRUE_COLOR = 8;

    private static Graphics3D instance;

    private boolean bound;
    private Camera camera;
    private Transform cameraTransform;
    private final Vector lights = new Vector();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** target is the 2D Graphics (or Image) to draw on; hints are ignored here. */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (bound) {
            throw new IllegalStateException("a target is already bound");
        }
        bound = true;
    }

    public void releaseTarget() {
        checkBound();
        bound = false;
    }

    public void clear(Background background) {
        checkBound();
    }

    /** Immediate mode: node drawn with transform (null for identity) under the set camera. */
    public void render(Node node, Transform transform) {
        // A null node is not refused here; M3G throws NullPointerException.
        checkBound();
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform == null ? new Transform() : new Transform(transform);
    }

    /** The camera last set; its transform is copied into transform when that is not null. */
    public Camera getCamera(Transform transform) {
        if (transform != null && cameraTransform != null) {
            transform.set(cameraTransform);
        }
        return camera;
    }

    public void resetLights() {
        lights.removeAllElements();
    }

    /** Returns the index the light was given. */
    public int addLight(Light light, Transform transform) {
        // A null light is stored here; M3G throws NullPointerException.
        lights.addElement(light);
        return lights.size() - 1;
    }

    public int getLightCount() {
        return lights.size();
    }

    private void checkBound() {
        if (!bound) {
            throw new IllegalStateException("no target is bound");
        }
    }
}
