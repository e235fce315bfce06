/*
 * Holds one candidate route for PathFinder as a Vector of cells plus its cost, which orders the
 * open list; setPath and resetCost let the search reuse its start node.
 */
package game.ui;

import java.util.Vector;

/**
* 搜索节点类。
*/
public final class SearchNode {
        private int cost;
        private Vector nodePath;

        SearchNode(PathFinder finder, int cost, Vector path) {
            this.cost = cost;
            this.nodePath = path;
        }

        final Vector getPath() {
            return this.nodePath;
        }

        // 代价总是重置为 0
        final int resetCost(int cost) {
            this.cost = 0;
            return 0;
        }

        final Vector setPath(Vector path) {
            this.nodePath = path;
            return path;
        }

        final int getCost() {
            return this.cost;
        }
}
