/*
 * Loads a bitmap font from fonts/<name>.sff, which holds a glyph table and an atlas image. Each
 * table line gives a character and its x, y, width and height in the atlas; glyphRects[i] holds
 * the rectangle from line i.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BitmapFont implements Renderable
{
    public String charset;
    public Image atlas;
    public int[][] glyphRects;


    public BitmapFont(GameCanvas c, String name)
    {
        this.charset = "";
        // Any failure here is swallowed and leaves whatever was set so far; charset starts empty,
        // so lookups then miss.
        try
        {
            byte[] fontFile = ResourceUtil.loadResource(c, "fonts/" + name + ".sff");
            // A 2-byte big-endian length leads the file: bytes 0x01 0x2C give 300, so the table is
            // bytes 2..301, stored bitwise-inverted, and the image is everything from byte 302 on.
            int infoLength = ((fontFile[0] & 0xFF) << 8) + (fontFile[1] & 0xFF);
            for (int i = 2; i < infoLength + 2; i++)
                fontFile[i] ^= ~0;
            atlas = Image.createImage(fontFile, infoLength + 2, fontFile.length - infoLength - 2);
            String glyphTable = "";
            try
            {
                glyphTable = new String(fontFile, 2, infoLength, "UTF-8");
            }
            catch (Exception ex) {}
            String data[] = ResourceUtil.split(glyphTable, "\r\n");
            glyphRects = new int[data.length][];
            for (int i = 0; i < data.length; i++)
            {
                String args[] = ResourceUtil.split(data[i], "\t");
                if (args.length != 5)
                    continue;
                int glyphRect[] = new int[4];
                glyphRect[0] = Integer.parseInt(args[1]);
                glyphRect[1] = Integer.parseInt(args[2]);
                glyphRect[2] = Integer.parseInt(args[3]);
                glyphRect[3] = Integer.parseInt(args[4]);
                charset += args[0];
                glyphRects[i] = glyphRect;
            }
        }
        catch (Exception ex) {}
        System.gc();
    }


    public final void release()
    {
        glyphRects = null;
        atlas = null;
        charset = null;
    }
}
