/*
 * Runs a game as a MIDlet. The first startApp asks the subclass for the canvas and the launch URL,
 * shows the canvas full screen and starts it. Later startApp calls resume the canvas, and pauseApp
 * pauses it. Quitting runs destroyApp, which asks the platform to open the URL when it is
 * non-empty.
 */
package bbs.framework.starter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public abstract class BBSStarter extends MIDlet
{
	public abstract GameCanvas getGame();
	public abstract String getUrl();
	
	private String launchUrl;	
	private GameCanvas currentGame;		
	
	protected void pauseApp()
	{  		
	   currentGame.pause();
	}
	
	/**
	 * Initialize the first screen of the game.
	 */
	protected void startApp()
	{
	   if (currentGame == null)
	   {
	      launchUrl = getUrl();
	      currentGame = getGame();   
	      Display.getDisplay(this).setCurrent(currentGame);
	      currentGame.setFullScreenMode(true);
	      currentGame.start();	       
	   }   
	   else
	   {
		   currentGame.resume();
	   }
	}
	
	/**
	 * Close the current MIDlet.
	 */
	public void quitApp()
	{
		destroyApp(true);
	    notifyDestroyed();
	}
	
	protected void destroyApp(boolean unconditional)
	{
		System.gc();
		try
		{
			if (launchUrl.length() > 0)
				platformRequest(launchUrl);
		}
		catch (Exception e) {}
	}	
}
