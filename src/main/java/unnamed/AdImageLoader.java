package unnamed;

/**
 * Fetches the ad request of a SponsorAd and hands the answer to its parser. A failed request
 * leaves the screen to its timeout.
 */
final class AdImageLoader implements Runnable
{
    private SponsorAd ad;


    AdImageLoader(SponsorAd ad)
    {
        this.ad = ad;
    }


    public final void run()
    {
        // A failed fetch, decode or parse is swallowed with no retry; the screen then runs to its
        // timeout.
        try
        {
            SponsorAd.parseResponse(ad, new String(ResourceUtil.fetch(SponsorAd.getRequestUrl(ad)), "UTF-8"));
        }
        catch (Exception ex) {}
    }
}
