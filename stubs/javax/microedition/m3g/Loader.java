package javax.microedition.m3g;

import java.io.IOException;

/**
 * Stand-in for javax.microedition.m3g.Loader (M3G, JSR 184). This project ships no model files:
 * every name loads as one plain empty Group, the root a model file would hand back.
 */
public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        // Never throws here, even for a null name, unlike M3G.
        return new Object3D[] { new Group() };
    }
}
