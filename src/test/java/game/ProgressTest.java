package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.AnimatedMenu;
import unnamed.GameCanvas;
import unnamed.GameHost;
import unnamed.RecordStoreHelper;
import unnamed.Screen;

public class ProgressTest
{
	/** Boots with a stage saved as by an earlier run; the back command gives a fresh main list. */
	private static GameCanvas bootWithSaved(String stage) throws Exception
	{
		GameCanvas c = GameHost.bootToTitle();
		new RecordStoreHelper("Hunter").save("Stage", stage);
		GameHost.toMainList();
		GameHost.choose(1);
		GameHost.waitFor(() -> c.state == 3, 8000);
		// The menu built at boot predates the save; playing once and going back yields a menu made
		// after it.
		backToMainList(c);
		return c;
	}

	/** From play, the back command gives a fresh menu; slides on to its main list. */
	private static void backToMainList(GameCanvas c) throws Exception
	{
		GameHost.key(-7);
		GameHost.waitFor(() -> c.state == 2, 2000);
		GameHost.toMainList();
	}

	/**
	 * Opens the picker from the main list, moves right through the worlds, fixes one with fire,
	 * then the same for the levels; returns the world and level fixed.
	 */
	private static int[] pick(int worldMoves, int levelMoves) throws Exception
	{
		Screen menu = GameHost.menu();
		GameHost.choose(2);
		GameHost.waitFor(() -> menu.state == 6 && ((AnimatedMenu) menu).offsetX == 0, 5000);
		for (int i = 0; i < worldMoves; i++)
			GameHost.action(Canvas.RIGHT);
		GameHost.action(Canvas.FIRE);
		for (int i = 0; i < levelMoves; i++)
			GameHost.action(Canvas.RIGHT);
		// Read before the last fire, which leaves the picker for play.
		int[] picked = { (Integer) GameHost.field(menu, "world"), (Integer) GameHost.field(menu, "level") };
		GameHost.action(Canvas.FIRE);
		return picked;
	}

	@Test
	public void resumePlaysTheSavedStage() throws Exception
	{
		GameCanvas c = bootWithSaved("7");
		assertEquals("R E S U M E", GameHost.menu().items[1][0]);
		assertEquals(5, GameHost.menu().items[1].length);
		GameHost.choose(1);
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(7, c.stage);
	}

	@Test
	public void thePickerIsBoundedByTheSavedStageAndPlaysThePick() throws Exception
	{
		GameCanvas c = bootWithSaved("12");
		// Saved 12 is world 3, level 2, as stage = (world - 1) * 5 + level; four moves right from
		// world 1 and from level 1 both stop at that bound.
		assertArrayEquals(new int[] { 3, 2 }, pick(4, 4));
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(12, c.stage);
		assertEquals("12", new RecordStoreHelper("Hunter").load("Stage"));
		// an earlier pick plays, and the saved progress stays
		backToMainList(c);
		assertArrayEquals(new int[] { 1, 2 }, pick(0, 1));
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(2, c.stage);
		// Playing an earlier stage leaves the saved stage at 12.
		assertEquals("12", new RecordStoreHelper("Hunter").load("Stage"));
	}

	@Test
	public void aStageOfAWholeWorldMapsToItsFifthLevelAndBack() throws Exception
	{
		GameCanvas c = bootWithSaved("10");
		// Saved 10 is world 2, level 5, not world 3, level 0; six level moves stop at 5.
		assertArrayEquals(new int[] { 2, 5 }, pick(3, 6));
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(10, c.stage);
	}
}
