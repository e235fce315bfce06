/*
 * Finds a grid path with a best-first search ordered by accumulated Manhattan distance, returning
 * it as (x, y) byte pairs. findPath decodes a row-major target index; searchPath checks the
 * endpoints and seeds the open list with a root PathNode holding only the start; expandFrontier
 * repeatedly takes the cheapest node, stops at the goal or queues an extended path for each new
 * open neighbour through insertNode. Points, the visited table, the open list and the path vectors
 * are kept across calls and cleared for reuse. After a found path, reset drops the grid, so
 * setGrid must be called before the next search.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class PathFinder {
    /**
     * Indexed [y][x]; the length of row 0 serves as the width for every row.
     */
    private int[][] grid;
    /**
     * PathNodes waiting to be expanded; expandFrontier always takes position 0.
     */
    private Vector openList;
    private Hashtable visited;
    private Vector neighbors;
    private Vector currentPath;
    private PathNode rootNode;
    private Point start;
    private Point end;
    private Point goal;
    private boolean ignoreObstacles = false;

    public PathFinder(int[][] grid) {
          this.grid = grid;
       }

    public final void setGrid(int[][] grid, boolean ignoreObstacles) {
          this.ignoreObstacles = ignoreObstacles;
          this.grid = grid;
       }

    public final byte[][] findPath(int startX, int startY, int targetIndex) {
        // The index is row-major: with a width of 20, index 45 gives x = 5 and y = 2.
        int goalX = targetIndex % this.grid[0].length;
        int goalY = targetIndex / this.grid[0].length;
        (new StringBuffer("A星寻路:  ")).append(startX).append(",").append(startY).append("    ").append(goalX).append(",").append(goalY).toString();
        GameScreen.noop();
         return this.searchPath(startX, startY, goalX, goalY);
      }

    private byte[][] searchPath(int startX, int startY, int endX, int endY) {
        // Returns null when start and goal coincide or either end is blocked, and also when no
        // path exists.
        if(startX == endX && startY == endY) {
             return null;
          } else if(this.isBlocked(startX, startY)) {
             return null;
          } else if(this.isBlocked(endX, endY)) {
             return null;
          } else {
             if(this.start == null) {
                this.start = new Point(startX, startY);
                }
             else {
                this.start.set(startX, startY);
                }

             if(this.end == null) {
                this.end = new Point(endX, endY);
                }
             else {
                this.end.set(endX, endY);
                }

             Point from = this.start;
             Point to = this.end;
             this.goal = to;
             if(this.visited == null) {
                this.visited = new Hashtable();
                }
             else {
                this.visited.clear();
                }

             if(this.openList == null) {
                this.openList = new Vector();
                }
             else {
                this.openList.removeAllElements();
                }

             // The start is marked seen before the search so no path loops back through it.
             this.visited.put(from, "");
             if(this.currentPath == null) {
                this.currentPath = new Vector();
                }
             else {
                this.currentPath.removeAllElements();
                }

             this.currentPath.addElement(from);
             if(this.rootNode == null) {
                // The root node takes currentPath and cost 0; on later calls the same node is
                // reset instead of reallocated.
                this.rootNode = new PathNode(this, 0, this.currentPath);
                }
             else {
                PathNode.resetCost(this.rootNode, 0);
                PathNode.setPath(this.rootNode, this.currentPath);
                }

             this.openList.addElement(this.rootNode);
             Vector pathVector;
             if((pathVector = this.expandFrontier()) == null) {
                 return null;
                }
             else {
                // The path begins with the start point and ends with the goal; each coordinate is
                // narrowed to a byte, keeping its low eight bits.
                byte[][] byArray = new byte[pathVector.size()][2];

                for(int i = 0; i < pathVector.size(); ++i) {
                      Point p = (Point)pathVector.elementAt(i);
                      byArray[i][0] = (byte)p.x;
                      byArray[i][1] = (byte)p.y;
                   }

                this.reset();
                return byArray;
                }
             }
      }

    private void reset() {
          PathNode node;
          for(int i = 0; i < this.openList.size(); ++i) {
             PathNode.getPath(node = (PathNode)this.openList.elementAt(0)).removeAllElements();
          }

          this.openList.removeAllElements();
          if(this.currentPath != null) {
             this.currentPath.removeAllElements();
          }

          this.visited.clear();
          this.grid = null;
       }

    private Vector expandFrontier() {
        while(this.openList.size() > 0) {
            PathNode pathNode;
            Point last = (Point)PathNode.getPath(pathNode = (PathNode)this.openList.elementAt(0)).elementAt(PathNode.getPath(pathNode).size() - 1);
            this.openList.removeElementAt(0);
            if(last.equals(this.goal)) {
                 return PathNode.getPath(pathNode);
                }

             Vector n;
             if((n = this.neighbors(last)).size() <= 0) {
                 return null;
                }

             for(int i = 0; i < n.size(); ++i) {
                  Point point;
                if(!this.visited.containsKey(point = (Point)n.elementAt(i))) {
                    // A blocked neighbour is still marked seen, so later nodes do not reconsider
                    // it.
                    this.visited.put(point, "");
                    
                    if(this.isBlocked(point.x, point.y))
                        continue;
                   
                      // Each child gets a fresh copy of the parent's path plus the new point, so
                      // siblings do not share a vector.
                      Vector pathVector = new Vector();

                      for(int j = 0; j < PathNode.getPath(pathNode).size(); ++j) {
                         pathVector.addElement(PathNode.getPath(pathNode).elementAt(j));
                      }

                     pathVector.addElement(point);
                     // parent cost plus Manhattan distance to the goal
                     this.insertNode(PathNode.getCost(pathNode) + (Math.abs(point.x - this.goal.x) + Math.abs(point.y - this.goal.y)), pathVector);
                }
             }
         }

          return null;
      }

    private Vector neighbors(Point point) {
          if(this.neighbors == null) {
             this.neighbors = new Vector(8);
          }
          else {
             this.neighbors.removeAllElements();
          }

          int x = point.x;
          int y = point.y;

          // Four orthogonal neighbours in the order y - 1, x + 1, y + 1, x - 1; diagonals are
          // never produced, and cells off the grid are included and left to isBlocked.
          this.neighbors.addElement(new Point(x, y - 1));

          this.neighbors.addElement(new Point(x + 1, y));

          this.neighbors.addElement(new Point(x, y + 1));

          this.neighbors.addElement(new Point(x - 1, y));
          // The same Vector is refilled on every call, so a caller must finish with it before the
          // next call.
          return this.neighbors;
    }

    /**
     * With ignoreObstacles set every cell counts as open, even off the grid. Anything outside the
     * grid counts as blocked.
     */
    private boolean isBlocked(int x, int y) {
        if(this.ignoreObstacles) {
            return false;
        } else {
            if(y >= 0 && x >= 0 && y < this.grid.length && x < this.grid[0].length) {
                // the sign bit of a cell marks it as blocked
                int g;
                // Example: -1 has its sign bit set and is blocked; 0 or any positive value is
                // open.
                boolean v = ((g = this.grid[y][x]) >> 31 & 1) == 1;
                return v;
            } else {
                return true;
            }
        }
      }

    // keeps the open list sorted by ascending cost
    private void insertNode(int cost, Vector path) {
          for(int i = 0; i < this.openList.size(); ++i) {
              PathNode node;
            // A new node goes before the first node of equal or higher cost, so among equal costs
            // the newest is expanded first.
            if(PathNode.getCost(node = (PathNode)this.openList.elementAt(i)) >= cost) {
                  this.openList.insertElementAt(new PathNode(this, cost, path), i);
                  return;
                }
             }

          this.openList.addElement(new PathNode(this, cost, path));
       }
}
