package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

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
		GameHost.key(-7);
		GameHost.waitFor(() -> c.state == 2, 2000);
		GameHost.toMainList();
		return c;
	}

	private static void press(int action, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			GameHost.action(action);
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
		Screen menu = GameHost.menu();
		GameHost.choose(2);
		GameHost.waitFor(() -> menu.state == 6, 5000);
		press(Canvas.RIGHT, 4);
		assertEquals(3, GameHost.field(menu, "world"));
		GameHost.action(Canvas.FIRE);
		press(Canvas.RIGHT, 4);
		assertEquals(2, GameHost.field(menu, "level"));
		GameHost.action(Canvas.FIRE);
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(12, c.stage);
		assertEquals("12", new RecordStoreHelper("Hunter").load("Stage"));
	}

	@Test
	public void aSavedStageMapsToWorldAndLevelAndThePickBackToAStage() throws Exception
	{
		GameCanvas c = bootWithSaved("10");
		Screen menu = GameHost.menu();
		GameHost.choose(2);
		GameHost.waitFor(() -> menu.state == 6, 5000);
		press(Canvas.RIGHT, 3);
		assertEquals(2, GameHost.field(menu, "world"));
		GameHost.action(Canvas.FIRE);
		press(Canvas.RIGHT, 6);
		assertEquals(5, GameHost.field(menu, "level"));
		press(Canvas.LEFT, 1);
		GameHost.action(Canvas.FIRE);
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(9, c.stage);
	}
}
