package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that shows its options centred on black; the canvas shows it while a stage loads.
 */
public abstract class OptionMenu extends GameState
{
    public OptionMenu(GameCanvas c)
    {
        super(c);
    }


    protected abstract String[] getOptions();


    /**
     * Called while the stage loads, so that the screen is drawn again.
     */
    public void update(GameCanvas c)
    {
        c.repaint();
    }


    public void paint(GameCanvas c, Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, c.screenWidth, c.screenHeight);
        String[] options = getOptions();
        for (int i = 0; i < options.length; i++)
            c.drawText(g, c.screenWidth / 2, c.screenHeight / 2 + i * 20, options[i], null, 2, Graphics.HCENTER);
    }


    public void handleInput(GameCanvas c, KeyState s)
    {
    }
}
