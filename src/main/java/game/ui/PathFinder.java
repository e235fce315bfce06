/*
 * Finds a route between two grid cells by a best-first search over four-way moves, keeping an open
 * list of candidate routes sorted by cost. findPath turns a flat target index into x and y. search
 * checks the endpoints and seeds the open list with a one-cell route. expand pops the cheapest
 * route and queues extended copies, and the winning route becomes x,y byte pairs. The containers
 * and start node are reused between searches, and a successful search sets grid to null, so
 * setGrid must supply a grid before the next findPath.
 */
package game.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
* 路径搜索类，A星寻路的实现。
*/
public final class PathFinder {
    /** 结束点。 */
    private Point end;
    private Vector openList;
    /** 路径。 */
    private Vector path;
    /** 已经访问过的数据。 */
    private Hashtable visited;
    private SearchNode current;
    /** 开始点。 */
    private Point start;
    /** 目标点。 */
    private Point goal;
    /**
     * Indexed grid[y][x].
     */
    private int[][] grid;
    private boolean ignoreBlocks = false;
    private Vector neighbors;

    public PathFinder(int[][] grid) {
        this.grid = grid;
    }

    public final void setGrid(int[][] grid, boolean ignoreBlocks) {
        this.ignoreBlocks = ignoreBlocks;
        this.grid = grid;
    }

    /**
     * The target index is row-major on the grid width: width 20 and endIndex 45 give x 5, y 2.
     */
    public final byte[][] findPath(int startx, int starty, int endIndex) {
        int endx = endIndex % this.grid[0].length;
        int endy = endIndex / this.grid[0].length;
        String debugMsg = "A星寻路:  "+startx+","+starty+"    "+endx+","+endy+"";
        GameScreen.debugTrace();
        return this.search(startx, starty, endx, endy);
    }

    private byte[][] search(int startx, int starty, int endx, int endy) {
        // Returns null when start equals target, when either end is blocked, or when no route
        // exists; a found route begins with the start cell itself.
        if (startx == endx && starty == endy) {
            return null;
        }
        if (this.isBlocked(startx,starty)) {
            return null;
        } else if (this.isBlocked(endx, endy)) {
            return null;
        } else {
            if(this.start==null) {
                this.start = new Point(startx,starty);
            } else this.start.set(startx,starty);
            if(this.goal==null) {
                this.goal=new Point(endx,endy);
            } else this.goal.set(endx,endy);
            Point s = this.start;
            this.end = this.goal;

            if(this.visited==null) {
                this.visited=new Hashtable();
            } else this.visited.clear();
            if(this.openList==null) {
                this.openList=new Vector();
            } else this.openList.removeAllElements();
            // The start is marked visited first so no route steps back onto it.
            this.visited.put(s, "");
            if(this.path==null) this.path=new Vector();
            else this.path.removeAllElements();
            this.path.addElement(s);
            if(this.current==null) this.current = new SearchNode(this, 0, this.path);
            else {
                this.current.resetCost(0);
                this.current.setPath(this.path);
            }
            this.openList.addElement(this.current);
             Vector res = this.expand();
            if (res == null) {
                return null;
            } else {
                byte[][] np = new byte[res.size()][2];
                for(int i=0;i<res.size();i++) {
                    Point p = (Point)res.elementAt(i);
                    np[i][0] = (byte)p.x;
                    np[i][1] = (byte)p.y;
                }
                this.reset();
                return np;
            }
        }
    }

    private void reset() {
        for(int i = 0; i < this.openList.size(); ++i) {
            SearchNode node = (SearchNode)this.openList.elementAt(0);
            node.getPath().removeAllElements();
        }

        this.openList.removeAllElements();
        if (this.path != null) {
            this.path.removeAllElements();
        }

        this.visited.clear();
        this.grid = null;
    }

    private Vector expand() {
        while(this.openList.size() > 0) {
            SearchNode node = (SearchNode)this.openList.elementAt(0);
            this.openList.removeElementAt(0);
            // Only the route's last cell is expanded, and reaching the target returns the whole
            // route at once.
            Point last = (Point)node.getPath().elementAt(node.getPath().size() - 1);
            if (last.equals(this.end)) {
                return node.getPath();
            }

            if(this.neighbors==null) this.neighbors = new Vector(8);
            else this.neighbors.removeAllElements();
            Vector list = this.neighbors;
            int x = last.x;
            int y = last.y;
            list.addElement(new Point(x, y - 1));
            list.addElement(new Point(x + 1, y));
            list.addElement(new Point(x, y + 1));
            list.addElement(new Point(x - 1, y));
            if ((list = this.neighbors).size() <= 0) {
                return null;
            }

            for(int i = 0; i < list.size(); ++i) {
                Point next = (Point)list.elementAt(i);
                // Cells are marked visited when first found, blocked or not, so each is considered
                // once; matching relies on Point equals and hashCode.
                if (!this.visited.containsKey(next)) {
                    this.visited.put(next, "");
                    if (!this.isBlocked(next.x, next.y)) {
                        Vector newPath = new Vector();

                        for(int k = 0; k < node.getPath().size(); ++k) {
                            newPath.addElement(node.getPath().elementAt(k));
                        }

                        newPath.addElement(next);
                        // 已走代价加上到终点的曼哈顿距离
                        int cost = node.getCost() + (Math.abs(next.x - this.end.x) + Math.abs(next.y - this.end.y));
                        // Example: a route of cost 6 stepping to a cell 3 columns and 1 row from
                        // the target is queued at cost 10.
                        this.insertNode(cost,newPath);
                    }
                }
            }
        }

        return null;
    }

    /**
     * With ignoreBlocks set, every cell, even outside the grid, is open; otherwise a cell is
     * blocked when bit 31 is set, meaning a negative value, so -1 is blocked and 5 is open.
     */
    private boolean isBlocked(int x, int y) {
        if (this.ignoreBlocks)
            return false;

        // Cells outside the grid count as blocked; row 0 and column 0 stay walkable.
        if (y < 0 || x < 0 || y >= this.grid.length || x >= this.grid[0].length) {
            return true;
        }
        else return((this.grid[y][x] >> 0x1F & 1) == 1);
    }

    private void insertNode(int cost, Vector path) {
        for(int i=0;i<this.openList.size();i++) {
            SearchNode n1 = (SearchNode)this.openList.elementAt(i);
            // A new route goes before the first one with cost at least as high, so the newest of
            // equal costs is expanded first: costs 4,7,7 plus a new 7 give 4,7(new),7,7.
            if(n1.getCost() >= cost) {
                this.openList.insertElementAt(new SearchNode(this, cost, path), i);
                return;
            }
        }
        this.openList.addElement(new SearchNode(this, cost, path));
    }
}
