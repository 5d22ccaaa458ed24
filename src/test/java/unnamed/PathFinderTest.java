package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The route search that tapping a cell walks along. */
public class PathFinderTest {

	private static final byte[] BLOCKED = { -1 };

	/** A 5x5 walk grid, [column][row], with a wall across column 2 open only at row 4. */
	private static byte[][] walled() {
		byte[][] grid = new byte[5][5];
		for (int row = 0; row < 4; ++row) {
			grid[2][row] = -1;
		}
		return grid;
	}

	@Test
	public void goesAroundAWallOnAShortestRoute() {
		byte[] steps = PathFinder.findPath(walled(), BLOCKED, 0, 0, 0, 4);
		// Four steps right along column 0 to row 4, four down through the gap, four back left.
		assertEquals(12, steps.length);
		int row = 0;
		int column = 0;
		byte[][] grid = walled();
		for (int i = 0; i < steps.length; ++i) {
			row += steps[i] == 2 ? -1 : steps[i] == 3 ? 1 : 0;
			column += steps[i] == 0 ? -1 : steps[i] == 1 ? 1 : 0;
			assertEquals(0, grid[column][row]);
		}
		assertEquals(0, row);
		assertEquals(4, column);
	}

	@Test
	public void noRouteStandingStillOrOffTheGrid() {
		byte[][] closed = walled();
		closed[2][4] = -1;
		assertNull(PathFinder.findPath(closed, BLOCKED, 0, 0, 0, 4));
		assertArrayEquals(new byte[0], PathFinder.findPath(closed, BLOCKED, 1, 1, 1, 1));
		assertNull(PathFinder.findPath(closed, BLOCKED, 0, 0, 9, 0));
	}

	@Test
	public void aBlockedGoalCanStillBeReached() {
		// A target standing on a blocked cell: the route ends on it.
		byte[][] grid = new byte[3][3];
		grid[0][2] = -1;
		assertArrayEquals(new byte[] { 3, 3 }, PathFinder.findPath(grid, BLOCKED, 0, 0, 2, 0));
	}
}
