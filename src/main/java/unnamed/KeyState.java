package unnamed;

/**
 * The keys of one engine tick. A press counts once; a held key comes back through the host's
 * repeat events. keyPressed tells that a press, not only a repeat, arrived in this tick.
 */
public final class KeyState
{
    public boolean up;
    public boolean down;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean firePressed;
    public boolean select;
    public boolean pausePressed;
    public boolean backPressed;
    public boolean keyPressed;


    KeyState(int keys, boolean pressed)
    {
        // Bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 select (left soft key outside play), 64
        // pause ('*' or a tap), 128 back ('#' or a tap).
        up = (keys & 1) != 0;
        down = (keys & 2) != 0;
        leftPressed = (keys & 4) != 0;
        rightPressed = (keys & 8) != 0;
        firePressed = (keys & 16) != 0;
        select = (keys & 32) != 0;
        pausePressed = (keys & 64) != 0;
        backPressed = (keys & 128) != 0;
        keyPressed = pressed;
    }
}
