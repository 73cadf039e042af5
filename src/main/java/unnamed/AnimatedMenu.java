/*
 * Menu screen that slides its content off and back on when it switches menus. startAnimation
 * records a target menu and a mode, and each updateAnimation call moves offsetX (modes 1 then 3)
 * or offsetY (modes 2 then 4) one step, swapping state and selected while the content is off
 * screen. A target of 0 or below ends the menu instead: 0 goes to the game screen and a negative
 * value exits. handleInput moves selected within the current menu and passes picks to
 * onMenuSelect.
 */
package unnamed;

public abstract class AnimatedMenu extends Screen
{

    private int animMode;
    private boolean active;
    public int offsetX;
    public int offsetY;
    private int targetMenu;
    private int targetItem;

    public AnimatedMenu(GameCanvas c)
    {
        super(c);
        targetMenu = 1;
        targetItem = 1;
        animMode = 0;
        active = true;
        offsetX = 0;
        offsetY = 0;
    }

    public final void startAnimation(int menu, int mode)
    {
        // A request made while a slide is running is ignored, and the new menu always opens on
        // item 1.
        if (animMode == 0)
        {
            targetItem = 1;
            targetMenu = menu;
            animMode = mode;
        }
    }

    public void handleInput(GameCanvas c, KeyState s)
    {
        // selected is 1-based and state indexes items from 1, so selected stays within
        // 1..items[state-1].length; picks are not passed on while state is 1.
        if (s.down && selected < items[state - 1].length)
            selected++;
        if (s.up && selected > 1)
            selected--;
        if ((s.firePressed || s.select) && state != 1)
            onMenuSelect(c, selected);
    }

    public void updateAnimation(GameCanvas c, int delta)
    {
        if (active || animMode != 0)
        {
            switch (animMode)
            {
                case 1:
                    // Slides left by at least 3 px a step, faster as the offset grows, and stops
                    // at -2 * screenWidth: from 0 it goes -3, -6, -9, -12, -15, -18, -22.
                    offsetX = Math.max(-c.screenWidth << 1, offsetX + Math.min(-3, offsetX / 4));
                    if (offsetX == -c.screenWidth << 1)
                    {
                        if (targetMenu <= 0)
                        {
                            animMode = 0;
                            active = false;
                        }
                        else
                        {
                            state = targetMenu;
                            animMode = 3;
                            selected = targetItem;
                            active = true;
                        }
                    }
                    break;

                case 3:
                    // Slides back in, fast at first and down to 3 px per step near 0, clamped at
                    // 0.
                    offsetX = Math.min(0, offsetX + Math.max(3, -offsetX / 4));
                    if (offsetX == 0)
                    {
                        animMode = 0;
                        active = true;
                    }
                    break;

                case 2:
                    offsetY = Math.max(-c.screenHeight << 1, offsetY + Math.min(-3, offsetY / 4));
                    if (offsetY == -c.screenHeight << 1)
                    {
                        if (targetMenu <= 0)
                        {
                            animMode = 0;
                            active = false;
                        }
                        else
                        {
                            state = targetMenu;
                            animMode = 4;
                            selected = targetItem;
                            active = true;
                        }
                    }
                    break;

                case 4:
                    offsetY = Math.min(0, offsetY + Math.max(3, -offsetY / 4));
                    if (offsetY == 0)
                    {
                        animMode = 0;
                        active = true;
                    }
                    break;
            }
            // Runs only on the call that finished a slide out toward a non-positive target,
            // because active is false from then on and the outer test fails.
            if (animMode == 0 && targetMenu <= 0)
            {
                update(c);
                if (targetMenu == 0)
                    goToGameScreen(c);
                else
                    c.exit();
            }
        }
    }
}
