/*
 * Tests Chain and PathSprite on a host booted through GameHost and a blank sprite sheet. It covers
 * run matching when a ball is inserted, removal of a marked run and the closing of the gap, a ball
 * walking a turning path, and a shot's flight off the top.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameHost;

public class ChainTest
{
	private static Image sheet;
	// A straight path along the middle of the 176 x 220 screen, left to right.
	private static Vector path = new Vector();

	@BeforeClass
	public static void host() throws Exception
	{
		GameHost.boot(9);
		// With 14 x 14 frames, an 84 x 56 sheet holds 6 x 4 frames.
		sheet = Image.createImage(84, 56);
		// Grid row 5 of 10 matches the balls' pixel y of 110.
		path.addElement(new Offset(0, 5));
		path.addElement(new Offset(10, 5));
	}

	private static PathSprite ball(int type, int x)
	{
		PathSprite p = new PathSprite(sheet, 14, 14, x, 110, path, type, 176, 220, new Offset(1, 1));
		// pathIndex 1 points every ball at the right-hand waypoint.
		p.pathIndex = 1;
		return p;
	}

	/** The head first, ten pixels apart, between two end markers of type 6. */
	private static Vector chain(int[] types)
	{
		Vector nodes = new Vector();
		nodes.addElement(ball(6, 110));
		for (int i = 0; i < types.length; i++)
			nodes.addElement(ball(types[i], 100 - 10 * i));
		// Example: for {1, 2, 2, 3}, the head marker stands at x 110, the balls at 100, 90, 80 and
		// 70, and the tail marker at 50.
		nodes.addElement(ball(6, 90 - 10 * types.length));
		return nodes;
	}

	private static String types(Vector nodes)
	{
		String s = "";
		for (int i = 1; i < nodes.size() - 1; i++)
			s += ((PathSprite) nodes.elementAt(i)).type;
		return s;
	}

	@Test
	public void insertingMarksARunOfThreeOnEitherSideAndNothingShorter()
	{
		Vector nodes = chain(new int[] { 1, 2, 2, 3 });
		Chain c = new Chain(1, nodes, 56);
		// The index counts the head marker, so index 2 lands after the first ball and makes a run
		// of three 2s at indexes 2 to 4.
		c.insertNode(ball(2, 90), 2);
		assertEquals("12223", types(nodes));
		for (int i = 1; i < nodes.size() - 1; i++)
			assertEquals(i >= 2 && i <= 4, ((PathSprite) nodes.elementAt(i)).outOfBounds);
		nodes = chain(new int[] { 1, 2, 2, 3 });
		new Chain(1, nodes, 56).insertNode(ball(2, 80), 4);
		assertTrue(((PathSprite) nodes.elementAt(2)).attacking && ((PathSprite) nodes.elementAt(4)).attacking);
		nodes = chain(new int[] { 1, 2, 3, 4 });
		// 1 2 2 3 4 has only two 2s side by side, so nothing is marked.
		new Chain(1, nodes, 56).insertNode(ball(2, 90), 3);
		for (int i = 0; i < nodes.size(); i++)
			assertFalse(((PathSprite) nodes.elementAt(i)).outOfBounds);
	}

	@Test
	public void aMarkedRunIsRemovedAndTheChainClosesUpAndMatchesAgain()
	{
		Vector nodes = chain(new int[] { 4, 4, 1, 1, 4 });
		Chain c = new Chain(1, nodes, 56);
		// A 1 at index 4 makes 4 4 1 1 1 4; once the three 1s are gone, the 4s on both sides meet
		// as a run of three.
		c.insertNode(ball(1, 75), 4);
		assertEquals("441114", types(nodes));
		// A size of 5 means three balls and the two markers remain.
		for (int frame = 1; frame < 20 && nodes.size() > 5; frame++)
			c.update(frame);
		assertEquals("444", types(nodes));
		// the balls before the gap step back and wait; those behind it stand
		assertEquals(-1, ((PathSprite) nodes.elementAt(1)).step);
		assertEquals(0, ((PathSprite) nodes.elementAt(3)).speed.x);
		for (int frame = 20; frame < 200 && ((PathSprite) nodes.elementAt(1)).step == -1; frame++)
			c.update(frame);
		assertEquals(Chain.MOVING, ((PathSprite) nodes.elementAt(1)).step);
		assertTrue(((PathSprite) nodes.elementAt(1)).outOfBounds);
	}

	@Test
	public void aBallWalksItsPathAndAShotLeavingTheTopIsFlagged()
	{
		Vector turn = new Vector();
		turn.addElement(new Offset(2, 5));
		turn.addElement(new Offset(2, 8));
		PathSprite p = new PathSprite(sheet, 14, 14, 0, 110, turn, 1, 176, 220, new Offset(1, 1));
		for (int i = 1; i < 200; i++)
			p.move(i);
		assertEquals(2, p.pathIndex);
		assertEquals(34, p.getX());
		// a waypoint counts as reached within a pixel vertically; past the last one the ball stands
		assertEquals(175, p.getY());
		// a ball keeps the speed it is built with, and plays its attack frames once
		PathSprite fast = new PathSprite(sheet, 14, 14, 0, 110, turn, 1, 176, 220, new Offset(3, 3));
		fast.attacking = true;
		for (int i = 1; i <= 4; i++)
			fast.move(i);
		// Four moves at speed 3 from x 0 give x 12.
		assertEquals(12, fast.getX());
		assertFalse(fast.attacking);
		PathSprite shot = new PathSprite(sheet, 14, 14, 80, 180, turn, 1, 176, 220, new Offset(1, 1));
		shot.mode = 2;
		// Twelve steps keep the shot on screen, and the next two take it above y 0 with x
		// unchanged.
		for (int i = 0; i < 12; i++)
			shot.alignReference(180);
		assertFalse(shot.outOfBounds);
		shot.alignReference(180);
		shot.alignReference(180);
		assertEquals(80, shot.getX());
		assertTrue(shot.getY() < 0 && shot.outOfBounds);
	}
}
