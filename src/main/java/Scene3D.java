/*
 * Holds an M3G world with one group for objects and one for lights, plus a camera and five light
 * slots set up in the constructor. Rendering is bracketed by two calls. render enables the object
 * subtree, pushes pending camera and light changes, binds the Graphics target and clears only
 * depth; endRender disables the subtree and releases the target. onNotify sets dirty flags when
 * the camera or the light in slot 0 reports, and updateIfDirty applies them on the next render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class Scene3D extends SceneBase {
    public static Graphics3D graphics3D = Graphics3D.getInstance();
    public Background background;
    public World world;
    public Group objectGroup;
    public Group lightGroup;
    public boolean lightsDirty;
    public boolean cameraDirty;

    public Scene3D() {
        cameraNode = new CameraNode();
        lights = new LightController[5];

        background = new Background();
        // With colour clearing off and depth clearing on, clear() keeps the 2D content already on
        // the target and resets only depth.
        background.setColorClearEnable(false);
        background.setDepthClearEnable(true);

        world = new World();
        objectGroup = new Group();
        objectGroup.setRenderingEnable(true);
        lightGroup = new Group();
        lightGroup.setRenderingEnable(true);

        world.setBackground(background);
        world.addChild(objectGroup);
        world.addChild(lightGroup);

        attach(cameraNode);

        // Slot 0 gets a default light in mode 1. It is the only slot whose notifications mark the
        // lights dirty.
        final LightController lightCtrl = new LightController();
        lightCtrl.setMode(1);
        setLight(0, lightCtrl);
    }

    public final void render(Object ctx) {
        ((Graphics) ctx).getClipWidth();
        ((Graphics) ctx).getClipHeight();
        setSubtreeEnabled(objectGroup, true);
        updateIfDirty();
        graphics3D.bindTarget(ctx, true, Graphics3D.DITHER | Graphics3D.TRUE_COLOR);
        graphics3D.clear(background);
    }

    public final void endRender() {
        setSubtreeEnabled(objectGroup, false);
        graphics3D.releaseTarget();
    }

    public final Object handleParams(String[] args) {
        if (args[0].equals("release")) {
            // A "release" command frees the bound target outside endRender; any other command is
            // ignored.
            graphics3D.releaseTarget();
        }
        return null;
    }

    /**
     * Recurses into Group children before switching the node itself, so a whole subtree changes at
     * once. Any other Node is switched alone.
     */
    public static void setSubtreeEnabled(Node node, boolean enable) {
        if (node instanceof Group) {
            final Group group = (Group) node;
            for (int i = 0; i < group.getChildCount(); i++) {
                setSubtreeEnabled(group.getChild(i), enable);
            }
        }
        node.setRenderingEnable(enable);
    }

    public final void updateIfDirty() {
        // Each flag is cleared before its update runs, so a flag set again during that update
        // stays set for the next frame.
        if (cameraDirty) {
            cameraDirty = false;
            updateCamera();
        }
        if (lightsDirty) {
            lightsDirty = false;
            updateLights();
        }
    }

    private void updateCamera() {
        ((CameraNode) cameraNode).applyProjection();
        graphics3D.setCamera(((CameraNode) cameraNode).camera,
                ((TransformNode) cameraNode.getTransform()).getWorldTransform());
    }

    private void updateLights() {
        // The first pass moves each light under lightGroup if it has another parent or none.
        for (int i = 0; i < lights.length; i++) {
            if (lights[i] != null) {
                ((LightController) lights[i]).updateTransform();
                final Node parent = ((LightController) lights[i]).light.getParent();
                if (parent != lightGroup) {
                    lightGroup.addChild(((LightController) lights[i]).light);
                }
            }
        }
        // The light set is rebuilt from scratch each time, so a light replaced in its slot is no
        // longer added (it stays a child of lightGroup).
        graphics3D.resetLights();
        for (int i = 0; i < lights.length; i++) {
            if (lights[i] != null) {
                graphics3D.addLight(((LightController) lights[i]).light,
                        ((TransformNode) lights[i].getTransform()).getWorldTransform());
            }
        }
    }

    public final void onNotify(Object source) {
        if (source == cameraNode) {
            cameraDirty = true;
        } else if (0 < lights.length) {
            if (lights[0] == source) {
                lightsDirty = true;
            }
        }
    }
}
