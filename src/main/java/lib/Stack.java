package lib;

import java.util.Vector;

/**
 * Base of the static registry; Static hands it the shared vector of registered class indices.
 */
public abstract class Stack {
    /**
     * The vector is not kept; the constructor does nothing with it.
     */
    protected Stack(Vector indices) {
    }
}
