package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Background (M3G, JSR 184): which buffers a clear empties.
 * Written from the project's callers only; a clear draws nothing here.
 */
public class Background extends Object3D {
    private boolean colorClear = true;
    private boolean depthClear = true;

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }
}
