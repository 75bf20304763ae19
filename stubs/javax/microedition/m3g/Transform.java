package javax.microedition.m3g;

/**
 * Stand-in for javax.microedition.m3g.Transform (M3G, JSR 184): a 4x4 float matrix, row-major,
 * with the real post-multiplying operations (each new operation applies to points first).
 * Written from the project's callers only.
 */
public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    /** Copies the 16 entries, row by row. */
    public void get(float[] matrix) {
        // A short array throws ArrayIndexOutOfBoundsException here; M3G throws
        // IllegalArgumentException.
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** this = this * transform */
    public void postMultiply(Transform transform) {
        multiply(transform.m);
    }

    /** this = this * T(tx, ty, tz) */
    public void postTranslate(float tx, float ty, float tz) {
        multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    /**
     * this = this * R, R a counter-clockwise rotation of angle degrees about the axis (ax, ay, az),
     * which need not be of unit length. A zero axis is refused unless the angle is zero.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0.0f) {
            if (angle != 0.0f) {
                throw new IllegalArgumentException("rotation axis is zero");
            }
            return;
        }
        float x = ax / length;
        float y = ay / length;
        float z = az / length;
        double radians = angle * Math.PI / 180.0;
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1.0f - c;
        multiply(new float[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1 });
    }

    private void multiply(float[] r) {
        float[] product = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * r[k * 4 + col];
                }
                product[row * 4 + col] = sum;
            }
        }
        System.arraycopy(product, 0, m, 0, 16);
    }
}
