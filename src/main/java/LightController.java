import javax.microedition.m3g.Light;

/**
 * Wraps an M3G Light whose transform follows the attached TransformNode component.
 */
public final class LightController extends BaseComponent {
    public Light light = new Light();

    public LightController() {
        onNotify(new TransformNode());
    }

    public final void updateTransform() {
        light.setTransform(((TransformNode) getTransform()).getWorldTransform());
    }

    /**
     * Parameters arrive as split tokens; the first is the key ("Mode", "Color", "Intencity"
     * spelled as matched) and the rest are values. Unknown keys are ignored.
     */
    public final Object handleParams(String[] parts) {
        if (parts[0].equals("Mode")) {
            if (parts[1].equals("AMBIENT")) {
                setMode(0);
            }
            if (parts[1].equals("DIRECTIONAL")) {
                setMode(1);
            }
        } else if (parts[0].equals("Color")) {
            float red = Float.parseFloat(parts[1]);
            float green = Float.parseFloat(parts[2]);
            float blue = Float.parseFloat(parts[3]);
            setColor(red, green, blue);
        } else if (parts[0].equals("Intencity")) {
            float intensity = Float.parseFloat(parts[1]);
            setIntensity(intensity);
        }
        return null;
    }

    public final void onNotify(Object event) {
    }

    /**
     * Indices 0 to 3 map to Light.AMBIENT, DIRECTIONAL, OMNI and SPOT; any other value leaves the
     * mode unchanged.
     */
    public final void setMode(int mode) {
        switch (mode) {
            case 0:
                light.setMode(Light.AMBIENT);
                return;
            case 1:
                light.setMode(Light.DIRECTIONAL);
                return;
            case 2:
                light.setMode(Light.OMNI);
                return;
            case 3:
                light.setMode(Light.SPOT);
        }
    }

    private void setColor(float red, float green, float blue) {
        // Packs 0..1 channel floats into 0xRRGGBB, e.g. (1, 0.5, 0) gives 0xFF7F00; each mask keeps
        // the low 8 bits of its channel, so values outside the range wrap around rather than clamp.
        int rgb = 0xFF0000 & (int) (255.0f * red) << 16 | 0xFF00 & (int) (255.0f * green) << 8 | 0xFF & (int) (255.0f * blue);
        light.setColor(rgb);
    }

    private void setIntensity(float intensity) {
        light.setIntensity(intensity);
    }
}
