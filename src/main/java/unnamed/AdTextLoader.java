package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fetches the image of an image ad and hands it to its SponsorAd.
 */
final class AdTextLoader implements Runnable
{
    private SponsorAd ad;
    private String url;


    AdTextLoader(SponsorAd ad, String url)
    {
        this.ad = ad;
        this.url = url;
    }


    public final void run()
    {
        // A failed fetch or an undecodable image is dropped silently, and setAdImage is then never
        // called.
        try
        {
            byte[] data = ResourceUtil.fetch(url);
            SponsorAd.setAdImage(ad, Image.createImage(data, 0, data.length));
        }
        catch (Exception ex) {}
    }
}
