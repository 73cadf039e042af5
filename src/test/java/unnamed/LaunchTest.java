/*
 * Boots the game in the headless host and checks what its start builds: the 176x220 screen, two
 * fonts with atlases, the first menu state, the option loader and the commands. A second test
 * walks from the title to the fourth main-list item and waits until the host no longer runs the
 * same MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LaunchTest
{
    @Test
    public void startBuildsTheScreensThenRunsTheEngine() throws Exception
    {
        GameCanvas c = GameHost.boot(9);
        assertEquals(176, c.screenWidth);
        assertEquals(220, c.screenHeight);
        assertNotNull(c.getFont(1).atlas);
        assertNotNull(c.getFont(3).atlas);
        assertEquals(1, c.menu.state);
        assertTrue(c.loader instanceof OptionMenu);
        assertNotNull(c.commands);
        // A rising currentTime after a short sleep shows the engine loop is ticking on its own.
        long then = c.currentTime;
        Thread.sleep(200);
        assertTrue(c.currentTime > then);
    }

    @Test
    public void quitSlidesTheMenuOutAndEndsTheMidlet() throws Exception
    {
        GameCanvas c = GameHost.bootToTitle();
        GameHost.toMainList();
        GameHost.choose(4);
        // Either sign is accepted, since the menu can finish sliding out and reach state 10 before
        // the first check.
        GameHost.waitFor(() -> ((AnimatedMenu) c.menu).offsetY < 0 || c.state == 10, 2000);
        GameHost.waitFor(() -> c.state == 10, 5000);
        GameHost.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameHost.midlet, 5000);
        assertNotSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
