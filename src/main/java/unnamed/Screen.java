package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the menus: the page shown (state; 1 is the logo page), the lists of its pages and the
 * 1-based selection.
 */
public abstract class Screen extends GameState
{
    /**
     * 1-based page: items[state - 1] is the list shown.
     */
    public int state;
    public String[][] items;
    public int selected;


    public Screen(GameCanvas c)
    {
        super(c);
        state = 1;
        selected = 1;
        // Runs in the constructor, before any field initialisers of the subclass have run.
        items = getMenuItems();
    }


    public abstract String[][] getMenuItems();

    public abstract void onMenuSelect(GameCanvas c, int option);

    public abstract void goToGameScreen(GameCanvas c);

    public abstract void paintMenu(GameCanvas c, Graphics g);

    public abstract void onShow(GameCanvas c);

    public abstract void updateAnimation(GameCanvas c, int delta);


    public void update(GameCanvas c)
    {
        // One animation step per tick.
        updateAnimation(c, 1);
    }


    public void paint(GameCanvas c, Graphics g)
    {
        paintMenu(c, g);
    }


    /**
     * Draws the list of the current page from y down, one row each, the selected item in
     * selectedFont.
     */
    public final void drawMenuItems(GameCanvas c, Graphics g, int x, int y, int anchor, int rowHeight, int font, int selectedFont, int flags)
    {
        String[] list = items[state - 1];
        for (int i = 0; i < list.length; i++)
            c.drawText(g, x, y + i * rowHeight, list[i], null, i + 1 == selected ? selectedFont : font, anchor);
    }
}
