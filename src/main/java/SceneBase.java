/**
 * Holds the camera and the light slots of a scene. The scene listens to each of them, so a change
 * of one reaches its onNotify; putting a part in its place counts as such a change.
 */
public abstract class SceneBase extends EventSource {
    public PerspectiveCameraBase cameraNode;
    public ComponentHolder[] lights;

    public final void attach(ComponentHolder holder) {
        // The holder is notified once straight away, so the scene takes in its current state.
        holder.addListener(this);
        onNotify(holder);
    }

    public final void setLight(int index, ComponentHolder light) {
        // index must lie within lights, which must already be allocated.
        lights[index] = light;
        light.addListener(this);
        onNotify(light);
    }
}
