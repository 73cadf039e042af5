/*
 * Draws the launcher sprite and a dotted aiming line. aim picks a rotation and a frame from an
 * angle in degrees, then projects a point 100 pixels from the loaded ball into the target Offset,
 * which paintAim draws to. The loaded ball is the last element of segments, and the constructor
 * hands it the same target Offset as its speed argument.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.XteaCodec;

public final class Aimer extends Sprite 
{	
	private Image ballImage;	
	public Offset target;
	// handed to every ball that the game builds
	public Offset ballSpeed = new Offset(1, 1);
	public boolean visible = true;	
	public Vector segments;
	// 2 * PI in 16.16 fixed point
	private static int twoPi = XteaCodec.fixedMul(205887, 2 << 16);
	// degrees per radian in 16.16 fixed point
	private static int degreesPerRadian = XteaCodec.fixedDiv(360 << 16, Aimer.twoPi);

	public Aimer(Image image, Image ballImage, int width, int height, int x, int y, Vector path, int levelWidth, int levelHeight) 
	{
		super(image, width, height);
		target = new Offset(0,0);
		int w = ballImage.getWidth();
		int h = ballImage.getHeight();
		setPosition(x, y);
		defineReferencePixel(getWidth() / 2, getHeight() / 2);
		segments = new Vector();
		this.ballImage = ballImage;
		// The first segment is the ball ready to fire. It is created with type 1 and takes the
		// target Offset's values as its speed.
		segments.addElement(new PathSprite(ballImage, w / 6, h / 4, 
				x + (getWidth() / 2) - (w / 4) / 3 + 2, y + (getHeight() / 2) - h / 8, path, 1, levelWidth, levelHeight, target));		
	}
	
	/**
	 * Angles from 0 to 359 are handled. Each quarter turn maps to one sprite rotation, and the
	 * remainder divided by 5 picks one of 18 frames; for example, 135 gives TRANS_ROT90 and frame
	 * 9.
	 */
	public final void aim(int angle)
	{
		if (angle >= 90 && angle < 180)
			setTransform(TRANS_ROT90);
		else
		if (angle >= 180 && angle < 270)
			setTransform(TRANS_ROT180);
		else
		if (angle >= 270 && angle < 360)
			setTransform(TRANS_ROT270);
		else
			setTransform(TRANS_NONE);
		
		if (angle < 90)
			setFrame(angle / 5);
		if (angle >= 90 && angle < 180)
			setFrame((angle - 90) / 5);		
		if (angle >= 180 && angle < 270)
			setFrame((angle - 180) / 5);		
		if (angle >= 270 && angle < 360)
			setFrame((angle - 270) / 5);
		
		// The angle is shifted by 90 before conversion to 16.16 radians, and cosine and sine are
		// negated. For example, angle 90 gives 0 radians, so target.x lands 100 pixels left of the
		// ball's centre and target.y stays level with it.
		int radians = XteaCodec.fixedDiv((angle - 90) << 16, Aimer.degreesPerRadian);
		int lengthHor = 100;
		int lengthVert = 100;
		target.x = (XteaCodec.fixedMul(lengthHor << 16, -XteaCodec.fixedCos(radians)) + ((((PathSprite)segments.lastElement()).posX + 
				ballImage.getWidth() / 16) << 16)) >> 16;
		target.y = (XteaCodec.fixedMul(lengthVert << 16, -XteaCodec.fixedSin(radians)) + ((((PathSprite)segments.lastElement()).posY + 
				ballImage.getHeight() / 8) << 16)) >> 16;
	}
	
	/**
	 * The colour follows the type of the loaded ball, for types 1 to 6; any other type keeps the
	 * colour already set on the Graphics. The 5-pixel marker is filled in that colour and then
	 * outlined in white.
	 */
	public final void paintAim(Graphics g)
	{
		int type = ((PathSprite)segments.lastElement()).type;
		if (type == 1)
			g.setColor(0x0078F0);	
		if (type == 2)
			g.setColor(0xE00000);
		if (type == 3)
			g.setColor(0x32D200);
		if (type == 4)
			g.setColor(0xBE06F0);
		if (type == 5)
			g.setColor(0xDCB400);
		if (type == 6)
			g.setColor(0x767676);
		g.setStrokeStyle(Graphics.DOTTED);			
		g.drawLine(((PathSprite)segments.lastElement()).posX + ballImage.getWidth() / 16, ((PathSprite)segments.lastElement()).posY + 
				ballImage.getHeight() / 8, target.x, target.y);
		g.fillRect(target.x - 1, target.y , 5, 5);
		g.setColor(0xFFFFFF);
		g.drawRect(target.x - 1, target.y , 5, 5);
	}
	
	
}
