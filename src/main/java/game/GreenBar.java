package game;

import unnamed.ColorWidget;
import unnamed.GameCanvas;

public final class GreenBar extends ColorWidget
{
	/**
	 * Initializes a new green color widget.
	 * @param canvas Canvas the widget belongs to.
	 * @param unused Ignored; the widget is always created with the value 4.
	 */
	public GreenBar(GameCanvas canvas, int unused)
	{
		// The second constructor argument is dropped. The base widget always receives 4.
		super(canvas, 4);
	}
	
	public final void setGreen()
	{
		setColor(0x00, 0xFF, 0x00);
	}
}
