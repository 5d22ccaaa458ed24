package unnamed;

/**
 * Breadth-first search over a walk grid indexed [column][row]. Cells whose value is in blocked
 * cannot be entered, except the goal itself. The result is the list of steps from the start to
 * the goal: 0 up (column - 1), 1 down (column + 1), 2 left (row - 1), 3 right (row + 1); null
 * when there is no way or a point lies outside the grid, empty when start and goal are one cell.
 */
public final class PathFinder {
    private static final int[] STEP_ROW = {0, 0, -1, 1};
    private static final int[] STEP_COLUMN = {-1, 1, 0, 0};

    private PathFinder() {
    }

    public static byte[] findPath(byte[][] grid, byte[] blocked, int r0, int c0, int r1, int c1) {
        if (grid == null || grid.length == 0) {
            return null;
        }
        int columns = grid.length;
        int rows = grid[0].length;
        if (c0 < 0 || c0 >= columns || r0 < 0 || r0 >= rows || c1 < 0 || c1 >= columns || r1 < 0 || r1 >= rows) {
            return null;
        }
        int start = c0 * rows + r0;
        int goal = c1 * rows + r1;
        if (start == goal) {
            return new byte[0];
        }
        // came[cell] holds the step that reached the cell plus one; 0 means not reached yet.
        byte[] came = new byte[columns * rows];
        int[] queue = new int[columns * rows];
        int head = 0;
        int tail = 0;
        queue[tail++] = start;
        came[start] = 5;
        while (head < tail) {
            int cell = queue[head++];
            int column = cell / rows;
            int row = cell % rows;
            for (int dir = 0; dir < 4; ++dir) {
                int nc = column + STEP_COLUMN[dir];
                int nr = row + STEP_ROW[dir];
                if (nc < 0 || nc >= columns || nr < 0 || nr >= rows) {
                    continue;
                }
                int next = nc * rows + nr;
                if (came[next] != 0) {
                    continue;
                }
                if (next != goal && isBlocked(grid[nc][nr], blocked)) {
                    continue;
                }
                came[next] = (byte) (dir + 1);
                if (next == goal) {
                    return trace(came, rows, start, goal);
                }
                queue[tail++] = next;
            }
        }
        return null;
    }

    private static boolean isBlocked(byte value, byte[] blocked) {
        if (blocked == null) {
            return value == -1;
        }
        for (int i = 0; i < blocked.length; ++i) {
            if (blocked[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static byte[] trace(byte[] came, int rows, int start, int goal) {
        int length = 0;
        int cell = goal;
        while (cell != start) {
            int dir = came[cell] - 1;
            cell = (cell / rows - STEP_COLUMN[dir]) * rows + (cell % rows - STEP_ROW[dir]);
            ++length;
        }
        byte[] path = new byte[length];
        cell = goal;
        while (cell != start) {
            int dir = came[cell] - 1;
            path[--length] = (byte) dir;
            cell = (cell / rows - STEP_COLUMN[dir]) * rows + (cell % rows - STEP_ROW[dir]);
        }
        return path;
    }
}
