/*
 * Drives the booted game through GameHost as a player would: from the logo page to the main list,
 * through the toggles of the options page and their labels, and to the more-games link that is
 * handed to the platform.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameHost;
import unnamed.Screen;

public class MenuTest
{
	@Test
	public void fireSlidesFromTheLogoToTheMainListWhereUpAndDownMove() throws Exception
	{
		GameCanvas c = GameHost.bootToTitle();
		Screen menu = GameHost.menu();
		assertEquals(1, menu.state);
		GameHost.toMainList();
		// items[1] is page 2, the main list, and the selection is 1-based.
		assertArrayEquals(new String[] { "S T A R T", "O P T I O N S", "M O R E  G A M E S", "Q U I T" }, menu.items[1]);
		assertEquals(1, menu.selected);
		GameHost.action(Canvas.DOWN);
		GameHost.action(Canvas.DOWN);
		assertEquals(3, menu.selected);
		GameHost.action(Canvas.UP);
		assertEquals(2, menu.selected);
		assertEquals(2, c.state);
	}

	@Test
	public void optionsToggleAndTheirLabelsFollow() throws Exception
	{
		GameCanvas c = GameHost.bootToTitle();
		Screen menu = GameHost.menu();
		GameHost.toMainList();
		GameHost.choose(2);
		// The move to page 3, the options in items[2], is waited for rather than expected at once.
		GameHost.waitFor(() -> menu.state == 3, 5000);
		GameHost.choose(2);
		assertTrue(c.vibraOn);
		assertEquals("VIBRA ON", menu.items[2][1]);
		GameHost.choose(3);
		assertTrue(((BallPuzzleGame) c).reverseKeys);
		assertEquals("ALT.AIM  ON", menu.items[2][2]);
		// Starting the track may take a while, or fail where there is no sound device.
		GameHost.choose(1);
		GameHost.waitFor(() -> "SOUNDS ON".equals(menu.items[2][0]), 5000);
		assertTrue(c.musicOn);
		GameHost.choose(1);
		assertFalse(c.musicOn);
		assertEquals("SOUNDS OFF", menu.items[2][0]);
		// Option 4 of the options page leads back to page 2.
		GameHost.choose(4);
		GameHost.waitFor(() -> menu.state == 2, 5000);
	}

	@Test
	public void moreGamesAsksThePlatformForThePartnerPage() throws Exception
	{
		GameHost.bootToTitle();
		GameHost.toMainList();
		GameHost.choose(3);
		// The link carries a partner number; the test waits for it to show in the host's messages.
		GameHost.waitFor(() -> GameHost.messages.toString().indexOf("http://moregames.example/?partner=24") >= 0, 3000);
	}
}
