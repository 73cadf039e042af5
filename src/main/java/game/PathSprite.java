/*
 * An animated sprite that walks a list of grid waypoints across a level divided into tenths, and
 * can also play an attack animation and be shifted along an angle. The constructor picks a
 * three-frame walking set by type and loads the first waypoint. move is called once per tick with
 * a counter: it steps toward the current waypoint and advances pathIndex on arrival.
 * alignReference sets outOfBounds and, in mode 2, moves the reference pixel. The speed setters
 * change the same speed offset that move reads.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.XteaCodec;

public final class PathSprite extends Sprite 
{
	public int posX;
	public int posY;
	public int step = 1;  
	public boolean attacking = false;
	int pathIndex;
	int mode = 1;
	int type;
	public boolean outOfBounds = false;
	private int[] frameSequence;
	private int[] attackFrames = { 18, 19, 20, 21 };
	private int[] frameSet1 = { 0, 1, 2 };
	private int[] frameSet2 = { 3, 4, 5 };
	private int[] frameSet3 = { 6, 7, 8 };
	private int[] frameSet4 = { 9, 10, 11 };
	private int[] frameSet5 = { 12, 13, 14 };
	private int[] frameSet6 = { 15, 16, 17 };
	private int levelWidth;
	private int levelHeight;
	private Vector path;
	private Offset target;
	/**
	 * The constructor copies the caller's components into this instance, so later setter calls do
	 * not change the caller's Offset.
	 */
	public Offset speed = new Offset(1, 1);
	// 2 * PI in 16.16 fixed point
	private static int twoPi = XteaCodec.fixedMul( 0x0003243F , 2 << 16 );
	// degrees per radian in 16.16 fixed point
	private static int degreesPerRadian = XteaCodec.fixedDiv( 360 << 16, twoPi );
	
	public PathSprite( Image image, int frameW, int frameH, int posX, int posY, Vector path, int type, int levelWidth, int levelHeight, Offset speed ) 
	{
		super( image, frameW, frameH );
		this.posX = posX;
		this.posY = posY;
		this.levelWidth = levelWidth;
		this.levelHeight = levelHeight;
		pathIndex = 0;
		defineReferencePixel( getWidth() / 2, getHeight() / 2 );
		setPosition( posX, posY);
		this.type = type;
		this.path = path;
		this.speed.x = speed.x;
		this.speed.y = speed.y;
			
		if( this.path != null)
			target = (Offset) path.elementAt( pathIndex );
		
		if( type == 1 )
			frameSequence = frameSet1;
		
		if( type == 2 )
			frameSequence = frameSet2;

		if( type == 3 )
			frameSequence = frameSet3;

		if( type == 4 )
			frameSequence = frameSet4;

		if( type == 5 )
			frameSequence = frameSet5;

		if( type == 6 )
			frameSequence= frameSet6;
		
		setFrameSequence( frameSequence );	
	}

	private boolean isNear( int x, int y ) 
	{
		// Arrival tolerance is 2 pixels horizontally but only 1 pixel vertically.
		if ( ( Math.abs( getX() - x ) <= 2 ) && ( Math.abs( getY() - y ) <= 1 ) ) 
			return true;
		else 
			return false;
	}

	public final void move( int counter ) 
	{
		int offsetX;
		int offsetY;
		
		if( pathIndex < path.size() )
			target = (Offset) path.elementAt( pathIndex );

		if (pathIndex < path.size() && pathIndex >= 0) 
		{
			// A grid coordinate times a tenth of the level gives pixels. For example, with
			// levelWidth 240 and target.x 3 the target is 72; a sprite at x 80 gets offsetX 8 and
			// moves left.
			offsetX = getX() - target.x * ( levelWidth / 10 );
			offsetY = getY() - target.y * ( levelHeight / 10 );
			
			// Reaching the far corner of the waypoint's cell, at (x+1, y+1), also counts as
			// arrival.
			if ( isNear ( target.x * ( levelWidth / 10 ),  target.y * ( levelHeight / 10 ) ) 
					|| ( isNear ( ( target.x + 1 ) * ( levelWidth / 10 ), ( target.y + 1 ) * ( levelHeight / 10 ) ) && ( pathIndex < path.size() ) ) )  
			{ 
				// step is public and may be set negative to walk back; at index 0 it is forced to
				// 1 so the walk resumes forward.
				if( pathIndex==0 )
					step = 1;
				
				pathIndex += step;
			}
			else 
			{
				// Both axes can move in the same tick, so the sprite travels diagonally until one
				// axis lines up.
				if( offsetY > 0 )
					setPosition( posX, posY -= speed.y );
				
				if( offsetY < 0 )
					setPosition( posX, posY += speed.y );
				
				if( offsetX < 0 )
					setPosition( posX += speed.x, posY );
				
				if( offsetX > 0 )
					setPosition( posX -= speed.x, posY );
			}	
		}	

		// The walking animation advances only on every 20th tick.
		if ( counter % 20 == 0 )
			nextFrame();

		if( attacking ) 
		{
			// A length of 3 means a walking set is still active, so the attack frames are swapped
			// in once. The flag clears after the last attack frame.
			if ( getFrameSequenceLength() == 3 )
				setFrameSequence( attackFrames );
      
			if ( getFrame() == getFrameSequenceLength() - 1 ) 
				attacking = false;
			
			nextFrame();
		}
	}

	public final void alignReference( int angle ) 
	{
		int angleValue;
		int rX;
		int rY;
		
		// The sprite may go 10 pixels past either side before being flagged, but only the top edge
		// is checked vertically.
		if( ( getX() < -10 ) | ( getX() > levelWidth + 10 ) ) 
		{
			outOfBounds = true;
			System.gc();
		}

		if( getY() < 0 ) 
		{
			outOfBounds = true;
			System.gc();
		}

		if( mode == 2 ) 
		{
			if( angle == 0 | angle == 90 | angle == 180 | angle == 270 ) 
				angleValue = angleToFixed( angle - 90 );
			else 
			{
				if( ( angle > 180 ) && ( angle < 360 )  ) 
					angleValue = angleToFixed( angle - 88 );
				else 
					angleValue = angleToFixed( angle - 92 );
			}
			
			// 150 divided by 10 gives a 15-pixel radius. The shift is truncated to whole pixels by
			// >> 16.
			rX = XteaCodec.fixedDiv( XteaCodec.fixedMul( 150 << 16, -XteaCodec.fixedCos( angleValue ) ), 10 << 16 );
			rY = XteaCodec.fixedDiv( XteaCodec.fixedMul( 150 << 16, -XteaCodec.fixedSin( angleValue ) ), 10 << 16 );
			setRefPixelPosition( getRefPixelX( ) + ( rX >> 16 ), getRefPixelY( ) + ( rY >> 16 ) );
		}
	}

	private static int angleToFixed( int d ) 
	{
		// Dividing by degrees per radian gives 16.16 radians, so 180 becomes about pi.
		return XteaCodec.fixedDiv( d << 16, degreesPerRadian );
	}

	public final void setSpeedHigh() 
	{
		speed.x = 3;
		speed.y = 3;
	}

	public final void setSpeedMedium() 
	{
		speed.x = 2;
		speed.y = 2;
	}

	public final void setSpeedLow() 
	{
		speed.x = 1;
		speed.y = 1;
	}

	public final void setSpeedNone() 
	{
		speed.x = 0;
		speed.y = 0;
	}
}
