package game;

/**
 * A point, in pixels or in grid steps.
 */
public final class Offset
{
	/**
	 * Public and mutable, so an instance held in two places moves for both.
	 */
	public int x;
	public int y;
	
	public Offset(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
