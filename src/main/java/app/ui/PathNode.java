/*
 * Pairs a path of Points with its search cost for the open list of PathFinder, which reads and
 * rewrites both through the static accessors; resetCost sets the cost to zero and returns zero.
 */
package app.ui;

import java.util.Vector;

public final class PathNode {
    private Vector path;
    private int cost;

    PathNode(PathFinder finder, int cost, Vector path) {
        this.cost = cost;
        this.path = path;
      }

   static Vector getPath(PathNode node) {
        return node.path;
      }

   static int resetCost(PathNode node, int cost) {
        int value = 0;
        node.cost = value;
        return value;
      }

   static Vector setPath(PathNode node, Vector path) {
        Vector result = path;
        node.path = path;
        return result;
      }

   static int getCost(PathNode node) {
        return node.cost;
      }
}
