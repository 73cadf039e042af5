package unnamed;

import bbs.framework.starter.BBSStarter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

/**
 * Loading of images, resources and URLs, and the string split that CLDC lacks.
 */
public final class ResourceUtil
{
    /**
     * Returns null when the image cannot be read; collect first frees what it can.
     */
    public static Image loadImage(String name, boolean collect)
    {
        // Collecting first can make room for a large picture on a small heap.
        if (collect)
            System.gc();
        try
        {
            // A name without a leading '/' gets one, so it is looked up from the root of the
            // resources.
            return Image.createImage(name.startsWith("/") ? name : "/" + name);
        }
        catch (Exception ex)
        {
            // Any failure, a missing file or bad data alike, gives null, so callers must check.
            return null;
        }
    }


    public static byte[] loadResource(GameCanvas c, String name) throws IOException
    {
        return read(c.getClass().getResourceAsStream("/" + name));
    }


    /**
     * Reads the whole answer at url, through the platform's connections.
     */
    static byte[] fetch(String url) throws IOException
    {
        Connection conn = Connector.open(url);
        try
        {
            return read(((InputConnection) conn).openInputStream());
        }
        finally
        {
            // Closed whether the read succeeds or throws.
            conn.close();
        }
    }


    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        try
        {
            // Stops at end of stream (-1), and also at a read of 0.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        finally
        {
            in.close();
        }
        return out.toByteArray();
    }


    /**
     * Splits s at every separator; empty parts are kept.
     */
    public static String[] split(String s, String separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // "a,,b" split at "," gives a, "" and b; a trailing separator adds an empty last part, and
        // with no separator s comes back alone. An empty separator matches at start without
        // advancing, so it must not be passed.
        while ((end = s.indexOf(separator, start)) >= 0)
        {
            parts.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }


    /**
     * Asks the platform to open url; a refused request is ignored.
     */
    public static void openUrl(BBSStarter midlet, String url)
    {
        try
        {
            // platformRequest can throw when the request is refused; that is swallowed here.
            midlet.platformRequest(url);
        }
        catch (Exception ex) {}
    }
}
