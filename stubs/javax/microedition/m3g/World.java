package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.World (M3G, JSR 184): the root group of a scene with its
 * background. Written from the project's callers only.
 */
public class World extends Group {
    private Background background;

    public void setBackground(Background background) {
        this.background = background;
    }
}
