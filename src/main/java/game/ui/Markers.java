/*
 * Gives implementing classes a shared constant array of two one-letter codes.
 */
package game.ui;

public interface Markers {
    String[] codes = {"F", "R"};
}
