package unnamed;

/**
 * Turns the soft keys into the canvas' commands during play: the left one is 1 (pause or
 * resume), the right one 2 (back). A command waits for the engine's next tick.
 */
public class CommandBar extends Widget
{
    protected GameCanvas canvas;
    private int command;


    public CommandBar(GameCanvas canvas)
    {
        this.canvas = canvas;
    }


    public final boolean keyPressed(int keyCode)
    {
        // Other keys return false, so the canvas turns them into key bits instead.
        if (keyCode == -6)
            command = 1;
        else if (keyCode == -7)
            command = 2;
        else
            return false;
        return true;
    }


    public final void update()
    {
        // Cleared before handleKey runs, so each command is handled once; of two presses in one
        // tick only the last survives.
        int k = command;
        command = 0;
        if (k != 0)
            canvas.handleKey(k);
    }


    public void release()
    {
        canvas = null;
    }
}
