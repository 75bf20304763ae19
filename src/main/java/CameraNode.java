import javax.microedition.m3g.Camera;

/**
 * The scene's camera: an M3G Camera that takes the projection set through setPerspective.
 */
public final class CameraNode extends PerspectiveCameraBase {
    public Camera camera = new Camera();

    public CameraNode() {
        // The four values are fovy, aspect, near and far, in the order applyProjection passes them
        // on.
        projection = new float[4];
    }

    /**
     * projection holds fovy in radians (setPerspective takes its tangent); M3G expects degrees.
     */
    public final void applyProjection() {
        // Example: 1.0471976 radians becomes 60 degrees.
        camera.setPerspective(projection[0] * 180.0f / (float) Math.PI, projection[1], projection[2], projection[3]);
    }

    /**
     * The camera takes no messages; every key is ignored.
     */
    public final Object handleParams(String[] args) {
        return null;
    }
}
