package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Object3D (M3G, JSR 184), the base of every scene object.
 * Written from the project's callers only; nothing here is drawn.
 */
public abstract class Object3D {
    /**
     * The stand-in's objects hold no animation tracks, so nothing changes and the result (the
     * time the pose stays valid) is "forever".
     */
    public int animate(int time) {
        return Integer.MAX_VALUE;
    }
}
