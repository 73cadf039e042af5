/*
 * Plays stages through GameHost, reading and setting the game's private fields by name. It covers
 * the start of stage one with its tutorial pause, aiming and firing, a shot joining the chain,
 * lives lost at the path end and the game ending, a cleared stage being saved and the next loaded
 * up to the last one, the speech bubble's wrapping, and pausing by keys, soft keys and the host.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameCanvas;
import unnamed.GameHost;
import unnamed.RecordStoreHelper;
import unnamed.SpeechBubble;

public class PlayTest
{
	private static GameCanvas play(int stage) throws Exception
	{
		GameCanvas c = GameHost.bootToTitle();
		c.stage = stage;
		// Setting stage first makes the load start at that stage.
		GameHost.menu().goToGameScreen(c);
		GameHost.waitFor(() -> c.state == 3, 5000);
		readyToShoot(c);
		return c;
	}

	/** Shots wait until more than 10 frames of play have run. */
	private static void readyToShoot(GameCanvas c) throws Exception
	{
		GameHost.waitFor(() -> (Integer) GameHost.field(c, "frameCount") > 10, 5000);
	}

	/** Pauses play while the test changes the chain, then resumes it. */
	private static void withChain(GameCanvas c, Runnable change) throws Exception
	{
		GameHost.key(Canvas.KEY_STAR);
		GameHost.waitFor(() -> c.gameState == 6, 2000);
		// The short sleep lets play settle in the pause before the chain is changed.
		Thread.sleep(100);
		change.run();
		GameHost.key(Canvas.KEY_STAR);
	}

	private static void rollToTheEnd(GameCanvas c) throws Exception
	{
		Vector balls = (Vector) GameHost.field(c, "balls");
		// (stage - 1) % 17 maps any stage onto the 17 level tables; stage 2 uses table 1.
		int end = ((LevelData) GameHost.field(c, "levels")).pathEnds[(c.stage - 1) % 17];
		withChain(c, () -> {
			// Indexes 0 and size - 1 are the end markers and are left alone.
			for (int i = 1; i < balls.size() - 1; i++)
				((PathSprite) balls.elementAt(i)).pathIndex = end;
		});
	}

	@Test
	public void startLoadsStageOneWhereTheTutorialHoldsThenAimAndFire() throws Exception
	{
		GameCanvas c = GameHost.bootToTitle();
		GameHost.toMainList();
		GameHost.choose(1);
		GameHost.waitFor(() -> c.state == 3, 8000);
		assertEquals(1, c.stage);
		// Stage one pauses itself, with gameState 6, for the tutorial, then play resumes within 15
		// s.
		GameHost.waitFor(() -> c.gameState == 6, 1000);
		GameHost.waitFor(() -> c.gameState == 5, 15000);
		// The angle starts at 180, and each left or right action turns it by 2.
		assertEquals(180, GameHost.field(c, "angle"));
		GameHost.action(Canvas.RIGHT);
		assertEquals(182, GameHost.field(c, "angle"));
		GameHost.action(Canvas.LEFT);
		GameHost.action(Canvas.LEFT);
		assertEquals(178, GameHost.field(c, "angle"));
		Aimer shooter = (Aimer) GameHost.field(c, "shooter");
		PathSprite ball = (PathSprite) shooter.segments.lastElement();
		readyToShoot(c);
		GameHost.action(Canvas.FIRE);
		// The first fire launches the loaded ball, which becomes the front segment; the second
		// comes too soon to launch another.
		GameHost.action(Canvas.FIRE);
		assertEquals(2, ball.mode);
		assertEquals(ball, shooter.segments.firstElement());
		// the second fire came within 900 ms: only one new ball waits in the shooter
		assertEquals(1, ((PathSprite) shooter.segments.lastElement()).mode);
		assertTrue(shooter.segments.size() <= 2);
	}

	@Test(timeout = 30000)
	public void theBubbleBreaksAWordTooWideForTheScreenAndPointsAtItsTarget() throws Exception
	{
		GameCanvas c = GameHost.bootToTitle();
		String word = "", text = "";
		for (int i = 0; i < 60; i++)
			word += "W";
		// longer than the font has glyphs
		for (int i = 0; i < 5; i++)
			text += "Try and Smash Them All! ";
		SpeechBubble bubble = new SpeechBubble();
		// The second line holds a 60-letter word that is wider than the screen, and the third
		// repeats a sentence five times.
		bubble.layoutLines(c, new String[] { "Hi", "Hi " + word, text }, 0, 2000, 3);
		String[][] lines = (String[][]) GameHost.field(bubble, "wrappedLines");
		assertEquals("Hi", lines[1][0]);
		assertEquals(word, lines[1][1] + lines[1][2]);
		// The third bubble is 11 px high per wrapped line.
		assertEquals(lines[2].length * 11, ((int[][]) GameHost.field(bubble, "bubbleSizes"))[2][1]);
		bubble.paint(c, Image.createImage(176, 220).getGraphics(), 120, 200, true);
		assertEquals(120, GameHost.field(bubble, "tipX"));
	}

	@Test
	public void aShotThatMeetsABallJoinsTheChainWhateverFrameTheBallShows() throws Exception
	{
		GameCanvas c = play(2);
		Vector balls = (Vector) GameHost.field(c, "balls");
		int size = balls.size();
		Aimer shooter = (Aimer) GameHost.field(c, "shooter");
		withChain(c, () -> {
			PathSprite ball = (PathSprite) balls.elementAt(1);
			// the last frame of the removal animation
			ball.setFrameSequence(new int[] { 21 });
			((PathSprite) shooter.segments.lastElement()).setPosition(ball.getX(), ball.getY() + 12);
		});
		GameHost.action(Canvas.FIRE);
		// The shot is added to the chain, so balls grows by one.
		GameHost.waitFor(() -> balls.size() == size + 1, 2000);
		assertEquals(1, shooter.segments.size());
	}

	@Test
	public void aChainAtThePathEndCostsALifeAndTheLastOneEndsTheGame() throws Exception
	{
		GameCanvas c = play(2);
		Chain before = (Chain) GameHost.field(c, "ballRow");
		rollToTheEnd(c);
		// Lives drop from 3 to 2, and a new Chain is built with 4 balls between its 2 markers.
		GameHost.waitFor(() -> (Integer) GameHost.field(c, "lives") == 2, 3000);
		assertNotSame(before, GameHost.field(c, "ballRow"));
		assertEquals(4 + 2, ((Vector) GameHost.field(c, "balls")).size());
		// With lives at 0, the next roll ends the game in gameState 8; fire then returns to the
		// menu, where lives are 3 again.
		GameHost.setField(c, "lives", 0);
		rollToTheEnd(c);
		GameHost.waitFor(() -> c.gameState == 8, 3000);
		GameHost.action(Canvas.FIRE);
		GameHost.waitFor(() -> c.state == 2, 3000);
		assertEquals(3, GameHost.field(c, "lives"));
	}

	@Test
	public void anEmptiedChainSavesTheStageAndLoadsTheNextUntilTheLast() throws Exception
	{
		GameCanvas c = play(2);
		Vector balls = (Vector) GameHost.field(c, "balls");
		// setSize(2) keeps only the two markers, emptying the chain.
		withChain(c, () -> balls.setSize(2));
		GameHost.waitFor(() -> c.stage == 3 && c.state == 3 && c.gameState == 5, 5000);
		// The next stage, 3, is saved under the key Stage in the record store Hunter.
		assertEquals("3", new RecordStoreHelper("Hunter").load("Stage"));
		// At stage 25, an emptied chain gives gameState 9 instead of a new load, and the saved
		// stage stays 3.
		c.stage = 25;
		Vector next = (Vector) GameHost.field(c, "balls");
		withChain(c, () -> next.setSize(2));
		GameHost.waitFor(() -> c.gameState == 9, 3000);
		GameHost.action(Canvas.FIRE);
		GameHost.waitFor(() -> c.state == 2, 3000);
		assertEquals("3", new RecordStoreHelper("Hunter").load("Stage"));
	}

	@Test
	public void pauseKeysCommandsAndTheHostPauseThenBackGoesToTheMenu() throws Exception
	{
		GameCanvas c = play(2);
		GameHost.key(Canvas.KEY_STAR);
		assertEquals(6, c.gameState);
		GameHost.key(Canvas.KEY_STAR);
		assertEquals(5, c.gameState);
		// The left soft key pauses and resumes through the command bar, just as star does.
		GameHost.key(-6);
		assertEquals(6, c.gameState);
		GameHost.key(-6);
		assertEquals(5, c.gameState);
		// The host's pause and start reach pause and resume.
		MIDletBridge.getMIDletAccess(GameHost.midlet).pauseApp();
		assertEquals(6, c.gameState);
		MIDletBridge.getMIDletAccess(GameHost.midlet).startApp();
		assertEquals(5, c.gameState);
		// The right soft key goes back to the menu.
		GameHost.key(-7);
		GameHost.waitFor(() -> c.state == 2, 2000);
		GameHost.menu().goToGameScreen(c);
		GameHost.waitFor(() -> c.state == 3, 5000);
		GameHost.key(Canvas.KEY_POUND);
		GameHost.waitFor(() -> c.state == 2, 2000);
		// Pound also goes back, and the new menu opens on the logo page.
		assertEquals(1, GameHost.menu().state);
	}
}
