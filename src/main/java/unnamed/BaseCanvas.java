package unnamed;

import bbs.framework.starter.BBSStarter;

import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends GameCanvas implements Renderable
{
    private Widget[] widgets;


    public BaseCanvas(BBSStarter midlet)
    {
        super(midlet);
    }


    /**
     * Clears the widgets before the superclass releases its own resources.
     */
    public final void release()
    {
        widgets = null;
        super.release();
    }


    public final void paintLayers(Graphics g, int screenW, int screenH)
    {
        // Nothing is drawn at this level
    }


    public final void paintFrame(Graphics g, int screenW)
    {
        // Nothing is drawn at this level
    }


}
