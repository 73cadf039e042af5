package unnamed;

/**
 * A command bar with a size and a colour.
 */
public class ColorWidget extends CommandBar
{
    public int size;
    public int color;


    public ColorWidget(GameCanvas canvas, int size)
    {
        super(canvas);
        this.size = size;
    }


    public final void setColor(int r, int g, int b)
    {
        // Packs 0xRRGGBB; each channel must be 0 to 255, or it spills into the next one.
        color = (r << 16) | (g << 8) | b;
    }
}
