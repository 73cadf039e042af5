/*
 * Supplies a BallPuzzleGame canvas and an empty URL, so quitting opens nothing.
 */
package game;

import bbs.framework.starter.BBSStarter;

import unnamed.GameCanvas;

public class Starter extends BBSStarter
{
	public GameCanvas getGame()
	{
		return new BallPuzzleGame(this);
	}
	
	public String getUrl()
	{
		return "";
	}
}
