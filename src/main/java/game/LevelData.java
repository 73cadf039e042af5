package game;

import java.util.Vector;

/**
 * The 17 level tables. Shooter positions are on a 20-step grid of the screen, chain starts and
 * path waypoints on a 10-step grid. The chain is laid out from its start to the right (direction
 * 1), left (2), up (3) or down (4), and the path leads away from it. The last waypoint is the
 * hole: a ball that has passed the one before it costs a life.
 */
public final class LevelData
{
	/**
	 * Each array has one entry per table, in table order; play reads them at (stage - 1) % 17, so
	 * stage 18 uses the first table again.
	 */
	public Offset[] shooterPositions;
	public Offset[] chainStarts;
	public Vector[] paths;
	public int[] directions;
	public int[] pathEnds;
	
	// shooter x, y, chain start x, y, direction, then the waypoints
	private static final int[][] TABLES =
	{
		{ 10, 17, 10, 2, 1,  8, 2, 1, 2, 1, 5, 8, 5, 8, 7, 3, 7 },
		{ 12, 17, 0, 2, 2,  2, 2, 9, 2, 9, 4, 2, 4, 2, 7, 7, 7 },
		{ 10, 17, 2, 0, 3,  2, 2, 2, 7, 5, 7, 5, 2, 8, 2, 8, 6 },
		{ 10, 17, 9, 9, 4,  9, 7, 9, 2, 6, 2, 6, 6, 3, 6, 3, 2, 1, 2 },
		{ 10, 2, 10, 4, 1,  8, 4, 1, 4, 1, 8, 8, 8, 8, 6, 4, 6 },
		{ 10, 17, 0, 7, 2,  2, 7, 8, 7, 8, 4, 2, 4, 2, 2, 9, 2 },
		{ 10, 17, 5, 0, 3,  5, 3, 1, 3, 1, 7, 9, 7, 9, 3, 7, 3 },
		{ 10, 17, 1, 9, 4,  1, 6, 5, 6, 5, 2, 9, 2, 9, 6, 7, 6 },
		{ 16, 17, 10, 6, 1,  7, 6, 7, 2, 2, 2, 2, 6, 4, 6, 4, 4 },
		{ 4, 17, 0, 3, 2,  4, 3, 4, 7, 8, 7, 8, 2, 6, 2, 6, 5 },
		{ 10, 17, 8, 0, 3,  8, 5, 3, 5, 3, 2, 6, 2, 6, 7, 1, 7 },
		{ 10, 1, 5, 9, 4,  5, 6, 2, 6, 2, 3, 8, 3, 8, 6, 7, 6 },
		{ 10, 3, 10, 8, 1,  6, 8, 6, 5, 2, 5, 2, 8, 0, 8 },
		{ 6, 17, 0, 5, 2,  3, 5, 3, 2, 7, 2, 7, 5, 9, 5, 9, 7 },
		{ 10, 17, 9, 0, 3,  9, 6, 6, 6, 6, 2, 3, 2, 3, 6, 1, 6 },
		{ 10, 17, 3, 9, 4,  3, 4, 7, 4, 7, 7, 9, 7, 9, 2, 5, 2 },
		{ 14, 17, 10, 3, 1,  5, 3, 5, 7, 1, 7, 1, 3, 3, 3, 3, 5 }
	};
	
	public LevelData()
	{
		int n = TABLES.length;
		shooterPositions = new Offset[n];
		chainStarts = new Offset[n];
		paths = new Vector[n];
		directions = new int[n];
		pathEnds = new int[n];
		for (int i = 0; i < n; i++)
		{
			int[] t = TABLES[i];
			shooterPositions[i] = new Offset(t[0], t[1]);
			chainStarts[i] = new Offset(t[2], t[3]);
			directions[i] = t[4];
			paths[i] = new Vector();
			// Waypoints are x, y pairs from index 5 on, so a table needs an even count after the
			// direction, or t[j + 1] runs past its end.
			for (int j = 5; j < t.length; j += 2)
				paths[i].addElement(new Offset(t[j], t[j + 1]));
			// Index of the hole. The first table has six waypoints, so its end is 5; a table with
			// no waypoints would give -1.
			pathEnds[i] = paths[i].size() - 1;
		}
	}
}
