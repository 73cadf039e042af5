/*
 * Holds the state that the engine, the menu, the loader and the game subclass all read and write,
 * and routes painting and input by state. start records the screen size and hands initialisation
 * to an ActionThread. backgroundInit then builds the fonts, menu, loader and command bar before
 * the sponsor starts, so those fields are null until it has run. Key and pointer events only OR
 * bits into keys and set pressed; takeKeys turns them into one KeyState per tick and clears them.
 * Fonts, images and music players are cached here and freed by release.
 */
package unnamed;

import bbs.framework.starter.BBSStarter;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The canvas that every part works through. state is 1 while it starts, 2 in the menu, 3 in play,
 * 4 while a stage loads and 10 once it exits.
 */
public abstract class GameCanvas extends Canvas
{
    public BBSStarter midlet;
    public int state;
    public int screenWidth;
    public int screenHeight;
    public long currentTime;
    public int stage;
    /**
     * Sub-state of play. backgroundLoad sets 5, pause turns 5 into 6 and resume turns it back, and
     * Engine.tick loads the next stage on 3 and goes to the menu on 1.
     */
    public int gameState;
    /**
     * A screen number for Engine.tick to pass to showScreen on its next tick; 0 means none is
     * waiting.
     */
    public int nextScreen;
    public boolean musicOn;
    public boolean vibraOn;
    public boolean levelFlag;
    public Background background;
    public GameState loader;
    /**
     * Replaced by a new Screen each time showScreen(2) runs.
     */
    Screen menu;
    CommandBar commands;
    SponsorAd sponsor;
    private BitmapFont[] fonts;
    /**
     * Cache for loadImage, keyed by resource name; release empties it.
     */
    private Hashtable images;
    // Keys pressed or repeated since the last tick, as KeyState's bits.
    private int keys;
    /**
     * Set by a key press or a tap but not by a repeat, and reported as KeyState.keyPressed.
     */
    private boolean pressed;


    /**
     * The sponsor exists from construction because paint and Engine.tick ask it first on every
     * call; the other parts wait for backgroundInit.
     */
    public GameCanvas(BBSStarter midlet)
    {
        this.midlet = midlet;
        images = new Hashtable();
        sponsor = new SponsorAd();
    }


    public abstract String[] getFontNames();

    public abstract Screen createState();

    public abstract CommandBar createCommands();

    public abstract GameState createLoader();

    public abstract void loadLevel();

    public abstract void paintGame(Graphics g);

    public abstract void updateGame();

    protected abstract void handleKey(int command);

    public abstract void handleInput(KeyState s);

    public abstract void paintLayers(Graphics g, int screenW, int screenH);

    public abstract void paintFrame(Graphics g, int screenW);


    public void start()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        // While state is 1 and no sponsor shows, paint only fills the screen black.
        state = 1;
        new ActionThread(this, ActionThread.TASK_INIT);
    }


    /**
     * Loads the fonts and builds the menu, the loader and the command bar; then the sponsor screen
     * starts and the engine runs.
     */
    public void backgroundInit()
    {
        String[] names = getFontNames();
        // One BitmapFont per name, in order, so getFont(1) is the first name's font.
        fonts = new BitmapFont[names.length];
        for (int i = 0; i < names.length; i++)
            fonts[i] = new BitmapFont(this, names[i]);
        menu = createState();
        menu.onShow(this);
        loader = createLoader();
        commands = createCommands();
        currentTime = System.currentTimeMillis();
        sponsor.start(this);
        // The engine starts last, so that menu, loader and commands exist before any tick reads
        // them.
        new ActionThread(this, ActionThread.TASK_ENGINE);
    }


    public void backgroundLoad()
    {
        loadLevel();
        // gameState is set before state, so a tick that sees state 3 never meets an older
        // gameState 3 and loads the stage again.
        gameState = 5;
        state = 3;
    }


    /**
     * 2 shows a fresh menu; 3 shows the loader while the stage loads, then play.
     */
    public void showScreen(int screen)
    {
        // Any number other than 2 or 3 does nothing. For 2, a new Screen is built rather than
        // reusing menu, so its page and selection start over; state itself is not changed here.
        if (screen == 2)
        {
            menu = createState();
            menu.onShow(this);
        }
        else if (screen == 3)
        {
            // With state 4, Engine.tick matches no branch and only repaints, and paint shows the
            // loader until the load sets state 3.
            state = 4;
            new ActionThread(this, ActionThread.TASK_LOAD);
        }
    }


    public void pause()
    {
        // Only a running game (gameState 5) becomes paused, but the music stops in every state.
        if (state == 3 && gameState == 5)
            gameState = 6;
        Engine.stopTrack("music");
    }


    public void resume()
    {
        if (state == 3 && gameState == 6)
            gameState = 5;
        // Music restarts whenever musicOn is set, whether or not play was paused.
        if (musicOn)
            resumeTrack("music");
    }


    public void exit()
    {
        // With state 10, paint matches no screen and draws black while the resources are released.
        state = 10;
        release();
        midlet.quitApp();
    }


    public void release()
    {
        Engine.stopTrack("music");
        // fonts is still null before backgroundInit has run.
        if (fonts != null)
            for (int i = 0; i < fonts.length; i++)
                fonts[i].release();
        images.clear();
    }


    protected void paint(Graphics g)
    {
        // The sponsor covers every other screen. State 1, state 10, state 2 without a menu and any
        // other value fall through to the black fill.
        if (sponsor.isVisible())
            sponsor.paint(this, g);
        else if (state == 2 && menu != null)
            menu.paint(this, g);
        else if (state == 4)
            loader.paint(this, g);
        else if (state == 3)
        {
            // Drawn in this order so that the layers cover the game and the frame covers both.
            paintGame(g);
            paintLayers(g, screenWidth, screenHeight);
            paintFrame(g, screenWidth);
        }
        else
        {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }


    protected void keyPressed(int keyCode)
    {
        // During play, the soft keys -6 and -7 become commands and never reach keys; elsewhere -6
        // still sets bit 32 through keyBit.
        if (state == 3 && commands.keyPressed(keyCode))
            return;
        keys |= keyBit(keyCode);
        pressed = true;
    }


    protected void keyRepeated(int keyCode)
    {
        // A repeat adds its bit but leaves pressed alone, so a held key keeps acting without
        // counting as a new press.
        keys |= keyBit(keyCode);
    }


    /**
     * A tap on the pause or back button that paintGame draws in the bottom corners.
     */
    protected void pointerPressed(int x, int y)
    {
        // The pause area is the left 35 px and the back area the right 30 px, both within the
        // bottom 30 px; a tap elsewhere only sets pressed. Example: on a 176 x 220 screen, a tap
        // at (20, 200) has y above 190 and x below 35, so it sets 64.
        if (y > screenHeight - 30 && x < 35)
            keys |= 64;
        else if (y > screenHeight - 30 && x > screenWidth - 30)
            keys |= 128;
        pressed = true;
    }


    private int keyBit(int keyCode)
    {
        if (keyCode == KEY_STAR)
            return 64;
        if (keyCode == KEY_POUND)
            return 128;
        if (keyCode == -6)
            return 32;
        int action = 0;
        // The number keys 2, 8, 4, 6 and 5 are mapped before the host's game action is asked, so
        // the keypad works whatever getGameAction reports. A key with no action returns 0 and sets
        // no bit.
        if (keyCode == KEY_NUM2)
            action = UP;
        else if (keyCode == KEY_NUM8)
            action = DOWN;
        else if (keyCode == KEY_NUM4)
            action = LEFT;
        else if (keyCode == KEY_NUM6)
            action = RIGHT;
        else if (keyCode == KEY_NUM5)
            action = FIRE;
        else
            try
            {
                // getGameAction throws for a key code the host does not know; such a key keeps
                // action 0.
                action = getGameAction(keyCode);
            }
            catch (Exception ex) {}
        switch (action)
        {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }


    /**
     * The keys since the last tick, each counted once.
     */
    final KeyState takeKeys()
    {
        KeyState s = new KeyState(keys, pressed);
        // Clearing right after the copy makes the next tick start with no keys.
        keys = 0;
        pressed = false;
        return s;
    }


    public Image loadImage(String name)
    {
        Image image = (Image) images.get(name);
        // A failed load returns null and is not cached, so the next call tries again.
        if (image == null)
        {
            image = ResourceUtil.loadImage(name, false);
            if (image != null)
                images.put(name, image);
        }
        return image;
    }


    /**
     * font is 1-based into getFontNames; anchor takes Graphics.HCENTER or Graphics.RIGHT, else the
     * text starts at x. Without text, chars is drawn and its '\0' slots are skipped.
     */
    public void drawText(Graphics g, int x, int y, String text, char[] chars, int font, int anchor)
    {
        BitmapFont f = getFont(font);
        // A font without an atlas draws nothing.
        if (f.atlas == null)
            return;
        if (text != null)
            chars = text.toCharArray();
        // '\0' is in no charset, so its slots take no room.
        int width = 0;
        // The width is measured first as the sum of the glyph widths r[2]. Example: glyphs 5 and 7
        // px wide with HCENTER at x 88 start at 82.
        for (int i = 0; i < chars.length; i++)
        {
            int glyph = f.charset.indexOf(chars[i]);
            if (glyph >= 0)
                width += f.glyphRects[glyph][2];
        }
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        for (int i = 0; i < chars.length; i++)
        {
            int glyph = f.charset.indexOf(chars[i]);
            if (glyph < 0)
                continue;
            int[] r = f.glyphRects[glyph];
            // Each glyph is cut from the atlas by its rectangle {x, y, w, h}, and the pen then
            // moves right by its width.
            g.drawRegion(f.atlas, r[0], r[1], r[2], r[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            x += r[2];
        }
    }


    public BitmapFont getFont(int font)
    {
        // font is 1-based: 1 returns fonts[0].
        return fonts[font - 1];
    }


    /**
     * Readies the looping track of a resource; one that cannot play, with no sound device, leaves
     * the game silent.
     */
    public void startTrack(String name)
    {
        try
        {
            // A player is created once per name; later calls keep the existing one, which
            // resumeTrack starts.
            if (Engine.tracks.get(name) == null)
            {
                Player p = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
                // A loop count of -1 repeats without end. realize prepares the player without
                // starting it, so sound begins only with resumeTrack.
                p.setLoopCount(-1);
                p.realize();
                Engine.tracks.put(name, p);
            }
        }
        catch (Exception ex) {}
    }


    public void resumeTrack(String name)
    {
        // An unknown name finds no player, and the exception that follows is swallowed, as is any
        // failure to start.
        try
        {
            ((Player) Engine.tracks.get(name)).start();
        }
        catch (Exception ex) {}
    }


    public void setLevelFlag(boolean flag)
    {
        levelFlag = flag;
    }


    public void clearLevelFlag()
    {
        levelFlag = false;
    }
}
