/*
 * Exposes one shared object whose methods cover rewarded video, interstitial, offerwall and
 * general settings. In the shown code every method ignores its arguments. Void methods do nothing,
 * boolean queries return false, and string queries return an empty string. A caller therefore sees
 * nothing as available, ready or capped, and gets an empty advertiser id. No state is kept besides
 * the shared instance.
 */
package com.belvelor.yf;

public class UnityAndroidAgent
{
    protected static UnityAndroidAgent m_instance;

    /**
     * Creates the instance on the first call and hands back that same object on later calls;
     * because m_instance is protected static, code in this package or a subclass can also replace
     * it.
     */
    public static UnityAndroidAgent getInstance()
    {
        if(m_instance == null)
        {
            m_instance = new UnityAndroidAgent();
        }

        return m_instance;
    }


    /* Rewarded Video */

    public void initRewardedVideo(String appKey, String userId)
    {

    }

    public boolean isRewardedVideoAvailable()
    {
        return false;
    }

    public void showRewardedVideo()
    {

    }

    public void showRewardedVideo(String placementName)
    {

    }

    public String getPlacementInfo(String placementName)
    {
        return "";
    }

    public boolean isRewardedVideoPlacementCapped(String placementName)
    {
        return false;
    }


    /* Interstitial */

    public void initInterstitial(String appKey, String userId)
    {

    }

    public void loadInterstitial()
    {

    }

    public boolean isInterstitialReady()
    {
        return false;
    }

    public void showInterstitial()
    {

    }
    public void showInterstitial(String placementName)
    {

    }


    /* Offerwall */

    public void initOfferwall(String appKey, String userId)
    {

    }

    public boolean isOfferwallAvailable()
    {
        return false;
    }

    public void showOfferwall()
    {

    }
    public void showOfferwall(String placementName)
    {

    }

    public void getOfferwallCredits()
    {

    }


    /* Additional functionality */

    public void setAge(int age)
    {

    }

    public void setPluginData(String pluginType, String pluginVersion, String pluginFrameworkVersion)
    {

    }

    public void validateIntegration()
    {

    }

    public void setGender(String gender)
    {

    }

    public String getAdvertiserId()
    {
        return "";
    }

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    public void setMediationSegment(String segment)
    {

    }

    public void reportAppStarted()
    {

    }

    public void shouldTrackNetworkState(boolean state)
    {

    }
}
