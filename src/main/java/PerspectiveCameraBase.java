/**
 * Stores fovy, aspect, near and far into projection, which must already exist, and scales the near
 * and far planes by tan(fovy/2), fovy being in radians, to get halfWidth and halfHeight.
 */
public abstract class PerspectiveCameraBase extends ComponentHolder {
    public float[] projection;
    public float halfWidth;
    public float halfHeight;

    public void setPerspective(float fovy, float aspect, float nearPlane, float farPlane) {
        projection[0] = fovy;
        projection[1] = aspect;
        projection[2] = nearPlane;
        projection[3] = farPlane;
        float scale = (float) Math.tan(fovy / 2.0);
        halfWidth = nearPlane * scale;
        halfHeight = farPlane * scale;
    }
}
