package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Player;

/**
 * One 30 ms step of the game, and the music tracks that the canvas started.
 */
public final class Engine
{
    static Hashtable tracks = new Hashtable();


    /**
     * Sets the time, takes the keys of the tick, updates the screen shown and asks for a repaint.
     */
    public static void tick(GameCanvas c)
    {
        c.currentTime = System.currentTimeMillis();
        KeyState s = c.takeKeys();
        // While the sponsor screen is visible it takes every tick; the menu and play wait until it
        // hides.
        if (c.sponsor.isVisible())
        {
            c.sponsor.update(c);
            c.sponsor.handleInput(s);
        }
        else if (c.nextScreen != 0)
        {
            // Cleared before showScreen, so the switch happens only once.
            int screen = c.nextScreen;
            c.nextScreen = 0;
            c.showScreen(screen);
        }
        else if (c.state == 2)
        {
            c.menu.update(c);
            // menu.update may have left the menu, so input goes only to a menu that is still
            // shown.
            if (c.state == 2)
                c.menu.handleInput(c, s);
        }
        else if (c.state == 3)
        {
            c.updateGame();
            c.handleInput(s);
            c.commands.update();
            // 3: the stage is cleared and the next one loads; 1: back to the menu after GAME OVER
            // or Game Completed.
            if (c.state == 3 && c.gameState == 3)
                c.showScreen(3);
            else if (c.state == 3 && c.gameState == 1)
                c.showScreen(2);
        }
        c.repaint();
    }


    public static void stopTrack(String name)
    {
        // A name with no track gives a NullPointerException, which is swallowed here like any
        // player error.
        try
        {
            ((Player) tracks.get(name)).stop();
        }
        catch (Exception ex) {}
    }
}
