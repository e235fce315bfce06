/*
 * Shares a two-entry key label array as an interface constant; implementing classes can use it
 * unqualified.
 */
package app.ui;

public interface KeyLayout {
   String[] keys = new String[]{"F", "R"};
}
