/*
 * Shows a sequence of speech bubbles, one per input string, each for 2000 ms. layoutLines
 * word-wraps every string with font 3 and sizes its bubble; paint then advances current on the
 * canvas clock and draws that bubble with a tail toward the given point. isFinished turns true
 * once current has moved past the last bubble.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpeechBubble
{
    private int fontIndex;
    private String[][] wrappedLines;
    private int displayTime;
    private int[][] bubbleSizes;
    private long lastSwitchTime;
    private int current;
    private int tailX2;
    private int tailY2;
    private int centerX;
    private int tailX1;
    private int tailY1;
    private int tipY;
    private int tipX;
    private int glyphIndex;
    private int top;
    private int red;
    private int green;
    private int blue;


    public SpeechBubble()
    {
        red = 255;
        green = 255;
        blue = 255;
    }


    public final void layoutLines(GameCanvas c, String[] lines, int x, int y, int textAlignment)
    {
        // Nothing changes when font 3 has no atlas, so paint keeps showing any earlier bubbles, or
        // nothing.
        BitmapFont f = c.getFont(3);
        if (f.atlas != null)
        {
            wrappedLines = null;
            bubbleSizes = null;
            fontIndex = 3;
            displayTime = 2000;
            Vector s = new Vector();
            lastSwitchTime = 0;
            // A current of -1 and a switch time of zero make the first paint step to bubble 0 once
            // the canvas clock passes 2000.
            current = -1;
            wrappedLines = new String[lines.length][];
            bubbleSizes = new int[lines.length][2];
            int maxWidth = c.screenWidth - 10;
            for (int i = 0; i < lines.length; i++)
            {
                int cIndex = 0;
                int lastWhiteSpace = 0;
                int stringWidth = 0;
                int lineCount = 0;
                for (int j = 0; j < lines[i].length(); j++)
                {
                    char ch = lines[i].charAt(j);
                    glyphIndex = f.charset.indexOf(ch);
                    // Widths count 70 % of each glyph width; characters missing from the charset
                    // add nothing.
                    if (glyphIndex >= 0)
                        stringWidth += 7 * f.glyphRects[glyphIndex][2] / 10;
                    // Spaces, commas, periods and the string's last character are break points.
                    if (j == lines[i].length() - 1 || ch == ' ' || ch == ',' || ch == '.')
                        lastWhiteSpace = j;
                    if (j == lines[i].length() - 1 || stringWidth > maxWidth)
                    {
                        // A line too wide with no break point since the last one breaks before
                        // this character.
                        if (stringWidth > maxWidth && lastWhiteSpace <= cIndex)
                            lastWhiteSpace = j - 1;
                        s.addElement(lines[i].substring(cIndex, lastWhiteSpace + 1).trim());
                        // Scanning resumes just after the break, so the words that followed it are
                        // measured again for the next line.
                        j = cIndex = lastWhiteSpace + 1;
                        lineCount++;
                        // Width is the widest line plus 20, with a minimum of 80, so a 150 px line
                        // gives 170.
                        bubbleSizes[i][0] = Math.max(bubbleSizes[i][0], Math.max(80, stringWidth + 20));
                        // Bubble height is a glyph height per line, taken from the font's first
                        // glyph.
                        bubbleSizes[i][1] = lineCount * f.glyphRects[0][3];
                        stringWidth = 0;
                    }
                }
                String[] newLines = new String[s.size()];
                s.copyInto(newLines);
                wrappedLines[i] = newLines;
                s.removeAllElements();
            }
        }
    }


    public final boolean isFinished()
    {
        if (current == wrappedLines.length)
            return true;
        return false;
    }


    public final int getCurrentLine()
    {
        return current;
    }


    public final void paint(GameCanvas c, Graphics g, int x, int y, boolean bWatchDimBubbles)
    {
        if (wrappedLines == null)
            return;
        if (current < wrappedLines.length)
            if (c.currentTime > lastSwitchTime + displayTime)
            {
                current++;
                lastSwitchTime = c.currentTime;
            }
        if (current < wrappedLines.length)
        {
            // An empty input string yields no lines, so its 2000 ms slot passes with nothing
            // drawn.
            if (wrappedLines[current].length > 0)
            {
                // Keeps the bubble on screen: with screen width 176 and bubble width 100, x = 20
                // gives 50 and x = 170 gives 126.
                centerX = Math.min(c.screenWidth - bubbleSizes[current][0] / 2, Math.max(bubbleSizes[current][0] / 2, x));
                top = Math.max(0, y - bubbleSizes[current][1] - 20);
                tailX1 = centerX - 30;
                tailY1 = top + bubbleSizes[current][1];
                tailX2 = centerX - 10;
                tailY2 = top + bubbleSizes[current][1];
                // The tail base runs from centerX-30 to centerX-10 on the bottom edge; its tip
                // follows x within centerX-50..centerX+30 and y within the screen, and it is drawn
                // only when the tip lies below the bubble.
                tipX = Math.min(centerX + 30, Math.max(centerX - 50, x));
                tipY = Math.min(c.screenHeight, Math.max(0, y));
                g.setColor(0, 0, 0);
                // A full black rect followed by a fill inset by 1 px leaves a 1 px black border;
                // the inner fill, drawn after the triangle, covers the seam where the two meet.
                g.fillRoundRect(centerX - bubbleSizes[current][0] / 2, top, bubbleSizes[current][0], bubbleSizes[current][1], 20, 20);
                g.setColor(red, green, blue);
                if (tipY > tailY1)
                    g.fillTriangle(tailX1, tailY1 - 1, tailX2, tailY2 - 1, tipX, tipY);
                g.fillRoundRect(centerX - bubbleSizes[current][0] / 2 + 1, top + 1, bubbleSizes[current][0] - 2, bubbleSizes[current][1] - 2, 18, 18);
                if (tipY > tailY1)
                {
                    g.setColor(0, 0, 0);
                    g.drawLine(tailX1 - 1, tailY1 - 1, tipX, tipY);
                    g.drawLine(tailX2 + 1, tailY2 - 1, tipX, tipY);
                }
                // Lines are spaced by bubble height divided by line count, starting 2 px below the
                // top.
                for (int i = 0; i < wrappedLines[current].length; i++)
                    c.drawText(g, centerX, top + i * bubbleSizes[current][1] / wrappedLines[current].length + 2, wrappedLines[current][i], null, fontIndex, Graphics.HCENTER);
            }
        }
    }
}
