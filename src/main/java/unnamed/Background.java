package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the numbered background pictures, drawn at its scroll offset.
 */
public final class Background
{
    public int width;
    public int height;
    public int maxOffsetX;
    public int maxOffsetY;
    private Image image;
    private int offsetX;
    private int offsetY;


    /**
     * Loads picture number from backgrounds/; only the number and the start offset are used.
     */
    public final void load(GameCanvas c, int number, int layers, int x, int y, int speed, boolean wrap)
    {
        // true makes loadImage run the collector first. A picture that cannot be read leaves image
        // null, and getWidth then throws.
        image = ResourceUtil.loadImage("backgrounds/" + number + ".png", true);
        width = image.getWidth();
        height = image.getHeight();
        offsetX = x;
        offsetY = y;
    }


    public final void paint(GameCanvas c, Graphics g)
    {
        // Drawing at the negated offset puts the picture's point (offsetX, offsetY) at the
        // top-left corner.
        g.drawImage(image, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
    }
}
