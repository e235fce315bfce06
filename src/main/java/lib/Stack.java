package lib;

import java.util.Vector;

/**
 * Base of the static registry: holds the vector of registered class indices, and each subclass
 * sets up or clears the statics of the class at an index.
 */
public abstract class Stack {
    protected final Vector indices;

    protected Stack(Vector indices) {
        this.indices = indices;
    }

    public abstract void cinitclones(int n);

    public abstract void clears(int n);
}
