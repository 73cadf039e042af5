package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import bbs.framework.starter.BBSStarter;

/**
 * Boots game.Starter in MicroEmulator's headless host and plays it through the host's key path.
 */
public final class GameHost
{
    /**
     * Filled by the listener below with the text of every host message; it is never cleared, so it
     * spans all tests in the JVM.
     */
    public static final Vector messages = new Vector();
    public static BBSStarter midlet;
    public static GameCanvas canvas;

    static
    {
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable t)
            {
                messages.addElement(text);
            }
        });
    }

    /**
     * Starts the game with its HTTP through a proxy on this machine (a closed port when no ad
     * server runs), and waits until the engine runs.
     */
    public static GameCanvas boot(int proxyPort) throws Exception
    {
        // Set before the host starts, so the game's HTTP goes to this local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        Headless.main(new String[] { "--usesystemclassloader", "game.Starter" });
        midlet = (BBSStarter) MIDletBridge.getCurrentMIDlet();
        // Polled, as the canvas need not be current yet when main returns.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas, 5000);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor(() -> canvas.sponsor.isVisible(), 5000);
        return canvas;
    }

    /** Boots, with no ad to be had, and waits for the title that follows the sponsor screen. */
    public static GameCanvas bootToTitle() throws Exception
    {
        boot(9);
        waitFor(() -> !canvas.sponsor.isVisible() && canvas.state == 2, 8000);
        return canvas;
    }

    public static Screen menu()
    {
        return canvas.menu;
    }

    /** A press and release through the host, then a whole tick of the engine after it. */
    public static void key(int keyCode) throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        // Two changes of currentTime are awaited, since the first may end a tick begun before the
        // key; each wait gives up silently after 50 x 10 ms = 500 ms.
        for (int ticks = 0; ticks < 2; ticks++)
        {
            long then = canvas.currentTime;
            for (int i = 0; i < 50 && canvas.currentTime == then; i++)
                Thread.sleep(10);
        }
    }

    public static void action(int gameAction) throws Exception
    {
        key(canvas.getKeyCode(gameAction));
    }

    /** Fire on the main list's item, counted from 1, once the sliding has stopped. */
    public static void choose(int item) throws Exception
    {
        waitFor(() -> ((AnimatedMenu) canvas.menu).offsetX == 0 && ((AnimatedMenu) canvas.menu).offsetY == 0, 5000);
        while (canvas.menu.selected > item)
            action(javax.microedition.lcdui.Canvas.UP);
        while (canvas.menu.selected < item)
            action(javax.microedition.lcdui.Canvas.DOWN);
        action(javax.microedition.lcdui.Canvas.FIRE);
    }

    /** From the logo page: slides to the main list and waits until it stands. */
    public static void toMainList() throws Exception
    {
        action(javax.microedition.lcdui.Canvas.FIRE);
        waitFor(() -> canvas.menu.state == 2 && ((AnimatedMenu) canvas.menu).offsetX == 0, 5000);
    }

    public static void waitFor(Condition c, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        // A condition already true returns at once, even with millis 0; an exception from holds
        // ends the wait.
        while (!c.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static Object field(Object o, String name) throws Exception
    {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void setField(Object o, String name, Object value) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    public interface Condition
    {
        boolean holds() throws Exception;
    }
}
