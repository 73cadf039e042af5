/*
 * Full-screen sponsor interstitial. start sets state 1, builds the request URL from screen size
 * and the MIDlet-Name property, and runs an AdImageLoader on its own thread. parseResponse fills
 * adText or an image source, plus adLink, from tagged response text, and setAdImage delivers the
 * picture. Until a link arrives, update closes the ad 4000 ms after start. After that, handleInput
 * picks one of two buttons, and on the visit button update opens the link and exits the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SponsorAd
{
    private String imageSource;
    private short state;
    private String requestUrl;
    private String adText;
    private String adLink;
    private short selection;
    private Image adImage;
    private Image logo;
    private long startTime;
    private int timeout;
    private Font largeFont;
    private Font mediumFont;
    private Font smallFont;


    public SponsorAd()
    {
        timeout = 4000;
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        selection = 0;
        // state 0 is hidden, 1 is showing and 2 is a pending visit to adLink; isVisible is true
        // for any nonzero state.
        state = 0;
    }


    public final void start(GameCanvas c)
    {
        logo = ResourceUtil.loadImage("/bbs/res/jarbull.png", false);
        selection = 0;
        state = 1;
        // Built only on the first start and reused after that.
        if (requestUrl == null)
            requestUrl = "http://ad.jarbull.com/adrequest.jsp?platform=j2me&midp=2.0&cldc=1.0&w=" + c.screenWidth + "&h=" + c.screenHeight + "&uid=" + c.midlet.getAppProperty("MIDlet-Name");
        Thread t = new Thread(new AdImageLoader(this));
        t.start();
        startTime = c.currentTime;
        // Content from an earlier showing is cleared.
        adText = null;
        adImage = null;
        adLink = null;
    }


    public final boolean isVisible()
    {
        if (state != 0)
            return true;
        return false;
    }


    public final void update(GameCanvas c)
    {
        // The timeout applies only while no link has arrived; after that the ad stays until a
        // button is picked.
        if (adLink == null)
            if (c.currentTime - startTime > timeout)
            {
                state = 0;
                adImage = null;
                logo = null;
            }
        if (adLink != null && state == 2)
        {
            ResourceUtil.openUrl(c.midlet, adLink);
            // Clearing adLink keeps this branch from running again on later updates.
            adLink = null;
            c.exit();
        }
    }


    public final void handleInput(KeyState s)
    {
        // Keys count only once content and a link are present; selection 0 is VISIT SPONSOR and 1
        // is CONTINUE, matching the highlight rows in paint.
        if (s.keyPressed && (adText != null || adImage != null) && adLink != null)
        {
            if (s.up && selection > 0)
                selection--;
            if (s.down && selection <= 0)
                selection++;
            if (s.firePressed)
                if (selection == 1)
                {
                    state = 0;
                    logo = null;
                    adImage = null;
                }
                else
                    state = 2;
        }
    }


    public final void paint(GameCanvas c, Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, c.screenWidth, c.screenHeight);
        if (logo != null)
            g.drawImage(logo, c.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 255, 255);
        if (adText != null)
        {
            // Below 140 px wide the text uses the small font, below 240 the medium one, otherwise
            // the large one.
            if (c.screenWidth < 140)
                g.setFont(smallFont);
            else if (c.screenWidth < 240)
                g.setFont(mediumFont);
            else
                g.setFont(largeFont);
            g.drawString(adText, c.screenWidth / 2, (c.screenHeight - 80) / 2 + 30, Graphics.TOP | Graphics.HCENTER);
        }
        if (adImage != null)
            g.drawImage(adImage, c.screenWidth / 2, (c.screenHeight - 80) / 2 + 30, Graphics.HCENTER | Graphics.VCENTER);
        if (adLink != null)
        {
            g.setColor(150, 0, 0);
            // The highlight is centred and at most 170 px wide: at width 176 it spans x 3..172, at
            // width 128 it shrinks to 124 px from x 2; selection 1 moves it down 25 px to the
            // second row.
            g.fillRoundRect(c.screenWidth / 2 - Math.min(c.screenWidth / 2 - 2, 85), c.screenHeight - 50 + selection * 25, Math.min(c.screenWidth - 4, 170), 24, 8, 8);
            g.setColor(255, 255, 255);
            g.setFont(largeFont);
            // Labels are centred vertically in 22 px rows using the large font's height.
            g.drawString("VISIT SPONSOR", c.screenWidth / 2, c.screenHeight - 50 + (22 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("CONTINUE", c.screenWidth / 2, c.screenHeight - 25 + (22 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            g.setColor(255, 255, 255);
            g.setFont(largeFont);
            g.drawString("Please Wait...", c.screenWidth / 2, c.screenHeight - 25 + (22 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }


    private void loadImageAsync(String url)
    {
        Thread t = new Thread(new AdTextLoader(this, url));
        t.start();
    }


    /**
     * These static helpers give other classes in the package access to the request URL, response
     * parsing and the ad image.
     */
    static String getRequestUrl(SponsorAd s)
    {
        return s.requestUrl;
    }


    /**
     * A text ad is checked before an image ad, and content with neither tag hides the ad.
     */
    static void parseResponse(SponsorAd s, String content)
    {
        if (content.indexOf("<text_ad>") >= 0)
        {
            int start = content.indexOf("<text_ad_text>");
            // 14 is the length of "<text_ad_text>", so start moves to the first character after
            // the tag; the other tags use their own lengths, 15 for "<image_ad_link>".
            start += 14;
            if (start >= 0)
            {
                int end = content.indexOf("</text_ad_text>", start);
                if (end > 0)
                    s.adText = content.substring(start, end);
            }
            start = content.indexOf("<text_ad_link>");
            start += 14;
            if (start >= 0)
            {
                int end = content.indexOf("</text_ad_link>", start);
                if (end > 0)
                {
                    s.adLink = content.substring(start, end);
                    // A link that contains an address is cut down to the text from that address up
                    // to the next ']' after it.
                    start = s.adLink.indexOf("http:/");
                    if (start >= 0)
                    {
                        end = s.adLink.indexOf("]", start);
                        if (end > 0)
                            s.adLink = s.adLink.substring(start, end);
                    }
                }
            }
        }
        else if (content.indexOf("<image_ad>") >= 0)
        {
            int start = content.indexOf("<image_ad_src>");
            start += 14;
            if (start >= 0)
            {
                int end = content.indexOf("</image_ad_src>", start);
                if (end > 0)
                {
                    s.imageSource = content.substring(start, end);
                    // A source that begins with http: is fetched whole; otherwise the address is
                    // cut out up to the next ']' and fetched. Each fetch runs on a new
                    // AdTextLoader thread.
                    if (s.imageSource.indexOf("http:") == 0)
                        s.loadImageAsync(s.imageSource);
                    else
                    {
                        start = s.imageSource.indexOf("http:");
                        if (start >= 0)
                        {
                            end = s.imageSource.indexOf("]", start);
                            if (end > 0)
                                s.loadImageAsync(s.imageSource.substring(start, end));
                        }
                    }
                }
            }
            start = content.indexOf("<image_ad_link>");
            start += 15;
            if (start >= 0)
            {
                int end = content.indexOf("</image_ad_link>", start);
                if (end > 0)
                {
                    s.adLink = content.substring(start, end);
                    start = s.adLink.indexOf("http:");
                    if (start >= 0)
                    {
                        end = s.adLink.indexOf("]", start);
                        if (end > 0)
                            s.adLink = s.adLink.substring(start, end);
                    }
                }
            }
        }
        else
            s.state = 0;
    }


    static void setAdImage(SponsorAd s, Image img)
    {
        s.adImage = img;
    }
}
