package game;

import java.util.Vector;

public final class Chain
{
	private Vector nodes;
	private int stuckCount;
	private int matchTimer = 0;	
	private int innerRadius;	
	private int radius;	
	private int outerRadius;	
	private boolean pending = false;
	
	public boolean active = false; 
	public int state = Chain.STOPPED; 
	public final static int MOVING = 1; 
	public final static int WAITING = 2;
	public final static int STOPPED = 5;
	
	/**
	 * The vector is kept by reference, so nodes inserted or removed here are seen by whoever holds
	 * it. The radius is 10 when the ball sheet is under 100 pixels high (integer sheetHeight / 10
	 * < 10) and 19 otherwise. The path end is not used.
	 */
	public Chain(int pathEnd, Vector nodes, int sheetHeight)
	{
		this.nodes = nodes;
		
		if (sheetHeight / 10 < 10)
			radius = 10;
		else
			radius = 19;
		
		innerRadius = radius - 1;
		outerRadius = radius + 1;
	}
	
	/**
	 * Called once per frame. The first and last nodes act as end markers: the loops cover indices
	 * 1 to size-2 only, and the ends are repositioned next to their inner neighbours.
	 */
	public final void update(int frame)
	{
		int stop = 0;
		int wait = 0;
		int motionless = 0;
		stuckCount = 0;
		
		if (active)
		{
			// While active, every node, ends included, is moved at high speed and none of the
			// other rules run.
			for (int m = 0; m < nodes.size(); m++)
			{
				state = Chain.MOVING;
				((PathSprite)nodes.elementAt(m)).setSpeedHigh();
				((PathSprite)nodes.elementAt(m)).step = Chain.MOVING;
				((PathSprite)nodes.elementAt(m)).move(frame);				
			}
			return;			
		}
		for (int m = 1; m < nodes.size() - 1; m++)
		{
			PathSprite current = ((PathSprite)nodes.elementAt(m));
			PathSprite next = ((PathSprite)nodes.elementAt(m + 1));		
			PathSprite previous = ((PathSprite)nodes.elementAt(m - 1));
			
			if (current.speed.x == 0)
				motionless++;
			// a step of -1 marks a ball that waits for the chain to close up
			if (current.step != -1)
			{		
				// A moving ball that has fallen at least innerRadius behind its next neighbour
				// slows down. Distances are compared squared against squared radii.
				if ((current.speed.x != 0 || current.speed.y != 0) && (Chain.distanceSquared(current, next) >= (innerRadius * innerRadius)))
				{					 
					current.setSpeedLow();
					stop--;					
					motionless--;
				}
				if (Chain.distanceSquared(current, next) <= (radius * radius) && (next.isVisible() && next.step == Chain.MOVING))
				{		
					current.setSpeedMedium();
					stop++;
				}
				if (current.speed.x == 0 && (previous.step == Chain.MOVING && previous.speed.x != 0) )
				{
					current.setSpeedLow();
					stop--;
				}
				if (m == 1)
					previous.setPosition(current.getX() - 1, current.getY() - 1);
				if (m == nodes.size() - 2 )
					next.setPosition(current.getX() - 1, current.getY() - 1);
				current.move(frame);				
			}
			else
			if (current.step == -1)
			{
				wait++;	
				state = Chain.WAITING;
				if (m == 1)
					previous.setPosition(current.getX(), current.getY() - 1);
				if (m == nodes.size() - 2)
					next.setPosition(current.getX(), current.getY() - 1);
				current.move(frame);									
				if (Chain.distanceSquared(current, next) >= (radius * radius) && (next.isVisible()))
				{		
					current.setSpeedMedium();					
					stop++;
				}
				if (Chain.distanceSquared(current, next) <= (radius * radius) && (next.isVisible()))
				{
					current.setSpeedLow();					
					stop--;
				}
				// A waiting ball that comes within (outerRadius + 3) of a moving neighbour closes
				// the gap, checks for matches and moves on along its path. For example, with
				// radius 19 the threshold is 23 * 23 = 529.
				if (Chain.distanceSquared(current, next) < ((outerRadius + 3) * (outerRadius  + 3)) && next.step == Chain.MOVING)				
				{	
					if (next.speed.x == 0 || next.step == Chain.MOVING)
					{
						// The last index is clamped so that markMatches never starts on the end
						// marker.
						if (nodes.indexOf(next) >= nodes.size() - 1)						
							markMatches(current, this.nodes.size() - 1);													
						else
							markMatches(current, this.nodes.indexOf(next));
					}
					current.pathIndex++;
					current.step = Chain.MOVING;
					wait--;					
				}				
			}
		}		
		// The motionless, wait and stop counts reach size-2 only when every inner ball met the
		// condition. Because of the decrements above, the counts can also go negative.
		if (motionless == nodes.size() - 2)
		{
			for (int j = 1; j < nodes.size() - 1; j++)
			{
				((PathSprite)nodes.elementAt(j)).setSpeedLow();
				state = Chain.STOPPED;
			}
		}
		if (wait == nodes.size() - 2)
		{
			for (int j = 1; j < nodes.size() - 1; j++)
			{
				((PathSprite)nodes.elementAt(j)).setSpeedLow();
				((PathSprite)nodes.elementAt(j)).step = Chain.MOVING;
				state = Chain.STOPPED;
			}
		}
		// matchTimer counts frames since insertNode. After 20 frames the chain is stopped and the
		// timer is cleared.
		if (pending)
			matchTimer++;
		if (matchTimer >= 20)
		{
			for (int j = 1; j < nodes.size() - 1; j++)
			{
				((PathSprite)nodes.elementAt(j)).setSpeedLow();
				state = Chain.STOPPED;
			}
			pending = false;
			matchTimer = 0;
		}
		if (stop == nodes.size() - 2)
		{
			for (int j = 1; j < nodes.size() - 1; j++)
			{
				((PathSprite)nodes.elementAt(j)).setSpeedLow();
				state = Chain.STOPPED;
			}
		}
		for (int j = 1; j < nodes.size() - 1; j++)
		{
			if (((PathSprite)nodes.elementAt(j)).speed.x == 1)
				stuckCount++;
		}
		if (stuckCount == nodes.size() - 2)
			state = Chain.STOPPED;
		
		// A size of 3 means one inner ball sits between the two end markers.
		if (nodes.size() == 3 )
		{
			state = Chain.STOPPED;
			((PathSprite)nodes.elementAt(1)).setSpeedLow();
		}
			
		int removed = 0;
		for (int f = 1; f < nodes.size() - 1; f++)
		{
			// Removes balls showing frame 3 with outOfBounds set. The f-- re-checks the index that
			// the following element shifted into. removed holds the last index taken out.
			if (((PathSprite)nodes.elementAt(f)).getFrame() == 3 && ((PathSprite)nodes.elementAt(f)).outOfBounds)
			{
				nodes.removeElementAt(f);
				removed = f;
				f--;				
			}				
		}
		// For a gap inside the chain, balls before it step back one path index and wait (step -1),
		// and balls from the gap onward stop until they are closed up.
		if (removed > 1 && removed < nodes.size() - 1)
		{
			for (int l = 0; l < removed; l++)
			{
				if (((PathSprite)nodes.elementAt(l)).pathIndex != 0)
				{
					((PathSprite)nodes.elementAt(l)).step = -1;
					((PathSprite)nodes.elementAt(l)).pathIndex--;					
				}			
			}
			for (int s = removed; s < nodes.size(); s++)
			{				
				((PathSprite)nodes.elementAt(s)).step = Chain.MOVING;
				((PathSprite)nodes.elementAt(s)).setSpeedNone();
			}
		}
	}	
	
	/**
	 * Inserts a ball into the chain at the specified position and marks
	 * a resulting run of three or more balls of the same type.
	 * @param subject Ball to add in the chain.
	 * @param index Vector index at which to add the ball.
	 */
	public final void insertNode(PathSprite subject, int index)
	{
		pending = true;
		state = Chain.MOVING;
		int backCount = 0;
		nodes.insertElementAt(subject, index);
		int counter = 0;
		int count = index;
		int next = index + 1;
				
		// The backward walk includes the inserted ball itself. For example, inserting at 4 with a
		// matching type at 3 gives backCount = 2 and counter = 2.
		while(count > 0 && ((PathSprite)nodes.elementAt(count)).type == subject.type)
		{
			backCount++; count--; counter++;
		}		
		while(((PathSprite)nodes.elementAt(next)).type == subject.type && (next < nodes.size() - 1))
		{
			next++; counter++;
		}
		if (counter >= 3)
		{
			// The run starts at index - backCount + 1 and spans counter balls. Both flags mark those
			// balls for removal in update.
			for (int i = index - backCount + 1; i < index - backCount + 1 + counter; i++)
			{
				((PathSprite)nodes.elementAt(i)).attacking = true;
				((PathSprite)nodes.elementAt(i)).outOfBounds = true;				
			}
		}		
	}
	
	/**
	 * Computes the squared distance between two balls.
	 * @param a Ball to test.
	 * @param b Other ball to test.
	 * @return The squared distance between the positions of the two balls.
	 */
	private static int distanceSquared(PathSprite a, PathSprite b)
	{
		int x1, x2, y1, y2, dx, dy;
		x1 = a.getX(); x2 = b.getX();
		y1 = a.getY(); y2 = b.getY();
		dx = x2 - x1; dy = y2 - y1;
		// Squared, so callers compare against radius * radius without a square root.
		return dx * dx + dy * dy;
	}
	
	/**
	 * Find all balls that can be potential members of a chain of three of them.
	 * @param ball Starting point of the chain search.
	 * @param steps Index in the chain at which the search starts.
	 */
	private void markMatches(PathSprite ball, int steps)
	{
		int backCount = 0;
		int count = steps;
		int counter = 0;
		int i;		
		// Proceeds only if a node follows steps and that node has the same type as the one at
		// steps.
		if ((nodes.size() - (steps + 1)) > 0)
		{
			if (((PathSprite)nodes.elementAt(steps + 1)).type == ((PathSprite)nodes.elementAt(steps)).type)
			{	
				while(count > 0 && ((PathSprite)nodes.elementAt(count)).type == ball.type)
				{
					backCount++; count--; counter++;
				}
				i = steps + 1;
				while(((PathSprite)nodes.elementAt(i)).type == ball.type && (i < nodes.size() - 1))
				{					
					counter++;
					i++;
					if (((PathSprite)nodes.elementAt(i)).type != ball.type)
						break;
				}			
				// With only one inner ball plus the two ends, nothing is marked.
				if (counter >= 3 && nodes.size() > 3)				
					for (i = steps - backCount + 1; i <  steps - backCount + 1 + counter; i++)
					{					
						((PathSprite)nodes.elementAt(i)).attacking = true;
						((PathSprite)nodes.elementAt(i)).outOfBounds = true;
					}
				return;				
			}			
		}
		return;
	}
}
