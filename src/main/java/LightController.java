import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transformable;

/**
 * Wraps an M3G Light whose transform follows the attached TransformNode component.
 */
public final class LightController extends BaseComponent {
    public Light light = new Light();

    public LightController() {
        onNotify(new TransformNode());
    }

    public final void updateTransform() {
        ((Transformable) light).setTransform(((TransformNode) getTransform()).getWorldTransform());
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
     * Indices 0 to 3 map to the M3G Light mode constants 128 to 131; any other value leaves the
     * mode unchanged.
     */
    public final void setMode(int mode) {
        switch (mode) {
            case 0:
                light.setMode(128);
                return;
            case 1:
                light.setMode(129);
                return;
            case 2:
                light.setMode(130);
                return;
            case 3:
                light.setMode(131);
        }
    }

    private void setColor(float red, float green, float blue) {
        // Packs 0..1 channel floats into 0xRRGGBB, e.g. (1, 0.5, 0) gives 0xFF7F00; the masks clip
        // values outside the range.
        int r = 0xFF0000 & (int) (255.0f * red) << 16 | 0xFF00 & (int) (255.0f * green) << 8 | 0xFF & (int) (255.0f * blue);
        Light light2 = light;
        light2.setColor(r);
    }

    private void setIntensity(float f) {
        light.setIntensity(f);
    }
}
