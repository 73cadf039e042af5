/*
 * Abstract game state that updates, paints and takes input; the canvas-taking constructor sets
 * canvas.state to 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameState
{

    public abstract void update(GameCanvas c);

    public abstract void paint(GameCanvas c, Graphics g);

    public abstract void handleInput(GameCanvas c, KeyState s);

    public GameState(GameCanvas c)
    {
        c.state = 2;
    }


    public GameState()
    {
    }
}
