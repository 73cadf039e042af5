/*
 * Runs stubs/AdServer.java as a child process on a free port and boots the game with that port as
 * its HTTP proxy, so the sponsor screen's ad request reaches the stub. The tests check a text ad,
 * an image ad and the static parser. Each test leaves the child process for the @After method to
 * destroy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class SponsorAdTest
{
    private Process server;

    /** Starts the stand-in ad server of stubs/ and returns its port. */
    private int startAdServer(String mode) throws Exception
    {
        // Port 0 makes the system pick a free port; it is closed at once so the child server can
        // bind to it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/AdServer.java", mode, String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the child prints its ready line, so the game never asks before the server
        // is listening.
        while (!out.readLine().startsWith("AdServer listening"))
            ;
        return port;
    }

    @After
    public void stopAdServer()
    {
        // Kills the child so no server outlives its test.
        if (server != null)
            server.destroy();
    }

    @Test
    public void aTextAdStaysUntilChosenAndVisitSponsorOpensItsLinkAndExits() throws Exception
    {
        GameCanvas c = GameHost.boot(startAdServer("text"));
        // The ad arrives on a background request, so the test polls until a link is set.
        GameHost.waitFor(() -> GameHost.field(c.sponsor, "adLink") != null, 5000);
        assertTrue(((String) GameHost.field(c.sponsor, "adText")).startsWith("Ad for 176x220 uid "));
        // The stub echoes the uid it read from the query; here it comes back as the text null.
        assertEquals("http://sponsor.invalid/visit?uid=null", GameHost.field(c.sponsor, "adLink"));
        // Waits past any timed close to show a text ad stays until chosen.
        Thread.sleep(4200);
        assertTrue(c.sponsor.isVisible());
        GameHost.action(Canvas.FIRE);
        GameHost.waitFor(() -> c.state == 10, 2000);
        // The opened link is seen through the host messages collected by GameHost's listener.
        GameHost.waitFor(() -> GameHost.messages.toString().indexOf("http://sponsor.invalid/visit?uid=null") >= 0, 3000);
    }

    @Test
    public void anImageAdShowsItsPictureAndContinueGoesToTheTitle() throws Exception
    {
        GameCanvas c = GameHost.boot(startAdServer("image"));
        GameHost.waitFor(() -> GameHost.field(c.sponsor, "adImage") != null, 5000);
        // The stub draws the picture w minus 20 wide, so 156 shows the request carried the 176
        // width.
        assertEquals(176 - 20, ((Image) GameHost.field(c.sponsor, "adImage")).getWidth());
        // DOWN then FIRE chooses the second option, which here leads to the title.
        GameHost.action(Canvas.DOWN);
        GameHost.action(Canvas.FIRE);
        assertFalse(c.sponsor.isVisible());
        assertEquals(2, c.state);
        assertEquals(1, c.menu.state);
    }

    @Test
    public void parseResponseTakesTextAdsAndImageLinksAndHidesOnNeither() throws Exception
    {
        // Port 9 has no ad server, so the game boots without an ad and the static parser is tested
        // on its own.
        GameHost.boot(9);
        SponsorAd s = new SponsorAd();
        SponsorAd.parseResponse(s, "<text_ad><text_ad_text>Hello</text_ad_text><text_ad_link>go [http://a.invalid/x] now</text_ad_link></text_ad>");
        assertEquals("Hello", GameHost.field(s, "adText"));
        assertEquals("http://a.invalid/x", GameHost.field(s, "adLink"));
        s = new SponsorAd();
        SponsorAd.parseResponse(s, "<image_ad><image_ad_src>none</image_ad_src><image_ad_link>[http://b.invalid/y]</image_ad_link></image_ad>");
        assertEquals("http://b.invalid/y", GameHost.field(s, "adLink"));
        assertNull(GameHost.field(s, "adText"));
        // Starting the screen makes it visible, so the later check shows a reply with neither ad
        // hides it.
        s.start(GameHost.canvas);
        SponsorAd.parseResponse(s, "<html>no ad</html>");
        assertFalse(s.isVisible());
    }
}
