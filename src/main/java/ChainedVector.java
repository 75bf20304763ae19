/**
 * Value slot that holds one vector. withVector and withValues, given a slot already in use, go on
 * to its parent slot, created on demand, so the slots form a chain.
 */
public abstract class ChainedVector extends EventSource {
    public float[] components;
    /**
     * 0 means empty, 1 means a point with w forced to 1, 2 means an explicit 4-component value.
     */
    public int valueKind;
    public ChainedVector parent = null;

    public ChainedVector() {
        components = new float[4];
        valueKind = 0;
    }

    public abstract ChainedVector createEmpty();

    /**
     * Only this slot is reset; dropping the parent discards the rest of the chain.
     */
    public void reset() {
        valueKind = 0;
        parent = null;
        if (components.length != 4) {
            components = new float[4];
        }
        notifyListeners(0);
    }

    public void setVector(float x, float y, float z) {
        valueKind = 1;
        components[0] = x;
        components[1] = y;
        components[2] = z;
        components[3] = 1.0F;
        notifyListeners(0);
    }

    public void setValues(float x, float y, float z, float w) {
        valueKind = 2;
        components[0] = x;
        components[1] = y;
        components[2] = z;
        components[3] = w;
        notifyListeners(0);
    }

    /**
     * Fills the first empty slot in the chain and returns it, so repeated calls without reset
     * build ever longer chains.
     */
    public final ChainedVector withVector(float x, float y, float z) {
        notifyListeners(0);
        if (valueKind == 0) {
            setVector(x, y, z);
            return this;
        }
        if (parent == null) {
            parent = createEmpty();
            parent.setVector(x, y, z);
            return parent;
        }
        return parent.withVector(x, y, z);
    }

    public final ChainedVector withValues(float x, float y, float z, float w) {
        notifyListeners(0);
        if (valueKind == 0) {
            setValues(x, y, z, w);
            return this;
        }
        if (parent == null) {
            parent = createEmpty();
            parent.setValues(x, y, z, w);
            return parent;
        }
        return parent.withValues(x, y, z, w);
    }
}
