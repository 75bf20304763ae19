package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Light (M3G, JSR 184): mode, colour and intensity of a light
 * node. Written from the project's callers only; it lights nothing.
 */
public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;
    public static final int OMNI = 130;
    public static final int SPOT = 131;

    private int mode = DIRECTIONAL;
    private int color = 0xFFFFFF;
    private float intensity = 1.0f;

    public void setMode(int mode) {
        if (mode < AMBIENT || mode > SPOT) {
            throw new IllegalArgumentException("unknown light mode " + mode);
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** 0xRRGGBB; the top byte is ignored. */
    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }

    public int getColor() {
        return color;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
