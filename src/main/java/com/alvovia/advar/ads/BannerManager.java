/*
 * Shows one banner in a container view for a placement. loadBanner asks the AdProvider for an
 * AdPart, leaving out a network that just failed, and keeps it in the holder. It then shows either
 * an AdMob or RevMob view, a bundled "blank" image, or a self-promo image taken from app drawables
 * or downloaded and displayed through Universal Image Loader. unmanageBanner clears the container,
 * destroys an AdMob view and resets the holder. The destroyed flag stops later loads once destroy
 * has run. Both loading and removal can be posted to the UI thread.
 */
package com.alvovia.advar.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alvovia.advar.R;
import com.alvovia.advar.ad.container.AdViewContainer;
import com.alvovia.advar.ad.listener.AdEventListener;
import com.alvovia.common.AdModels.AdFetchMode;
import com.alvovia.common.AdModels.AdNetwork;
import com.alvovia.common.AdModels.AdPlacement;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoBannerPart;
import com.alvovia.common.locale.LocalizedText;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.coins.RewardService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.revmob.RevMob;
import com.revmob.ads.banner.RevMobBanner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class BannerManager implements AdEventListener, AdProviderListener, AdStateListener {

    /**
     * Static, so download file names stay distinct across all managers; it increases by one per
     * download.
     */
    private static long fileCounter = 0;

    private Activity activity;
    private ViewGroup container;
    private AdPlacement placement;
    /**
     * Its location is passed as the reward location when a self-promo banner is clicked; the
     * shorter constructor uses the main placement here as well.
     */
    private AdPlacement fallbackPlacement;
    private AdProvider source;
    /**
     * Holds the current AdPart and its view; teardown reads the ad type from it to decide what to
     * release.
     */
    private AdViewContainer holder;

    /**
     * Set by destroy and checked before any new banner is built, so runnables posted earlier do
     * nothing afterwards.
     */
    private boolean destroyed;
    private RewardService.RewardType rewardType;

    protected DisplayImageOptions displayOptions;

    protected ImageLoader imageLoader;

    public BannerManager(Activity activity, ViewGroup container, AdPlacement placement, AdProvider source, RewardService.RewardType rewardType) {
        this(activity, container, placement, placement, source, rewardType);
    }

    public BannerManager(Activity activity, ViewGroup container, AdPlacement placement, AdPlacement fallbackPlacement, AdProvider source, RewardService.RewardType rewardType) {
        this.activity = activity;
        this.container = container;
        this.placement = placement;
        this.fallbackPlacement = fallbackPlacement;
        this.source = source;
        this.rewardType = rewardType;

        destroyed = false;
        holder = new AdViewContainer();

        // Images are cached on disk only, and RGB_565 uses 2 bytes per pixel instead of the 4 used
        // by ARGB_8888, halving decoded bitmap memory.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Limits the width and height of images kept in the memory cache to 640 by 100 pixels.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).memoryCacheExtraOptions(640, 100).build();
        // Each manager gets and initializes its own loader instance rather than the library's
        // shared one, so configs never clash.
        imageLoader = new BannerImageLoader();
        imageLoader.init(config);
    }

    public AdProvider getSource(){
        return source;
    }

    @Override
    public void removeBanner(boolean onUiThread) {

        // Does nothing while the activity is finishing; errors during removal are logged rather
        // than thrown.
        if (!activity.isFinishing()){
            try {
                unmanageBannerOnUiThread(true, onUiThread);
            } catch (Exception e) {
                Log.e("advar varrav", "FTCGameLikeLevelPackActivity cannot unload ad e:" + e , e);
            }
        }
    }

    /**
     * The flag is set first so pending load runnables return early. Teardown then runs
     * synchronously on the calling thread before the activity reference is dropped.
     */
    public void destroy(){
        this.destroyed = true;
        imageLoader.clearMemoryCache();

        try {
            if (holder.hasAdData()){
                 unmanageBanner(true);
            }
        } catch (Exception e) {
            Log.e("advar varrav", "BannerManager: cannot unmanageBannerAd onDestroy  e:" + e , e);
        }

        activity = null;
    }

    public void unmanageBanner(boolean removeFromPlace) {
        unmanageBannerOnUiThread(removeFromPlace,false);
    }

    /**
     * When onUiThread is false the work runs on the caller's thread, which must already be the UI
     * thread, because Android views may only be changed there.
     */
    public void unmanageBannerOnUiThread(final boolean removeFromPlace, boolean onUiThread) {
        if (onUiThread) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    unmanageBannerAd(removeFromPlace);
                }
            });
        } else {
            unmanageBannerAd(removeFromPlace);
        }
    }

    private void unmanageBannerAd(boolean removeFromPlace) {
        // If nothing is loaded or a reference is missing, it logs and returns without resetting
        // the holder.
        if (!holder.hasAdData() || placement==null || container==null || holder.getAdData().getAdType() == null) {
            Log.e("advar varrav", "error in unmanageBannerAd smth == null " + holder + " where:" +  placement + " placeForBannerAd:" + container + " removeFromPlace:"+removeFromPlace);
            return ;
        }

        // removeAllViews drops every child of the container, including a RevMob banner that the
        // holder never tracked.
        if (removeFromPlace){
            try {
                container.removeAllViews();
            } catch (Exception e) {
                Log.e("advar varrav", "unmanageBannerAd !removeView e:" + e , e);
            }
        }

        try {
            // Only AdMob views need destroy(); REVMOB, SELF_GAME and SITE fall through to break,
            // and other types are logged, but all of them still reach reset.
            switch(holder.getAdData().getAdType()){
                case ADMOB :
                    // Returning here skips reset, so the holder keeps its part.
                    if (holder.getView() == null) {
                        Log.e("advar varrav", "error in unmanageBannerAd admob view == null:" + holder + " where:" +  placement + " placeForBannerAd:" + container + " removeFromPlace:"+removeFromPlace);
                        return ;
                    }
                    ((AdView) holder.getView()).destroy();
                    break;
                case REVMOB:

                case SELF_GAME :

                case SITE:

                    break;

                default:

                    Log.e("advar varrav", "unimplemented type in unmanageBannerAd " + holder);
            }

            // After reset, hasAdData is false, so a second unmanage call only logs.
            holder.reset();
        } catch (Throwable e) {
            Log.e("advar varrav", "cannot load admob e:" + e , e);
        }
    }

    @Override
    public void loadBanner(final AdNetwork failedNetwork, boolean onUiThread) {
        if (onUiThread){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    manageBannerAd(failedNetwork);
                }
            });
        } else {
            manageBannerAd(failedNetwork);
        }
    }

    /**
     * One failed network is wrapped in a set so the provider picks another; with no failure, the
     * exclusion set passed on is null.
     */
    private void manageBannerAd(AdNetwork exclude) {

        if (destroyed) return;

        Set<AdNetwork> excludes = null;
        if (exclude != null){
            excludes = new HashSet<>();
            excludes.add(exclude);
        }

        try {
            AdPart part = source.getAdPart(placement, excludes, AdFetchMode.SKIP);
            // The part is stored before the dispatch because addNetworkBanner reads its id and
            // type from the holder; any exception, including one from a null part, is only logged.
            holder.setAdData(part);

            // ADMOB, REVMOB and unknown types all go to addNetworkBanner, which builds views only
            // for ADMOB and REVMOB and logs the rest.
            switch(part.getAdType()){
                case ADMOB :

                    addNetworkBanner();
                    break;
                case REVMOB:
                    addNetworkBanner();
                    break;
                case SITE:

                    showBlankBanner();
                    break;
                case SELF_GAME :

                    showSelfPromoBanner((AdSelfPromoBannerPart) part);
                    break;

                default:
                    addNetworkBanner();
            }

        } catch (Exception e) {
            Log.e("advar varrav", "cannot manageBannerAd e:" + e , e);
        }
    }

    public void showBlankBanner() {
        if (destroyed) return;

        try {
            // The banner type is read from getBlankBannerType and the click URL from getBlankBannerUrl.
            String blankBannerType = source.getBlankBannerType();
            final String blankBannerUrl = source.getBlankBannerUrl();

            // A null type or "none" shows nothing, and the SITE part stays in the holder.
            if (blankBannerType==null || blankBannerType.equalsIgnoreCase("none")) return;

            String appLang = getSource().getLocaleInfo().getLocale();

            // "varrav" picks the bundled alvovia image; "thank" picks the Russian image when the
            // locale equals "ru" in any case (for example "RU"), and the English one otherwise.
            // Any other type leaves this null, so no view is added.
            Integer bannerId = null;
            if (blankBannerType.equalsIgnoreCase("varrav")) {
                bannerId = R.drawable.baner_alvovia_640_100;
            } else if (blankBannerType.equalsIgnoreCase("thank")) {
                if ("ru".equalsIgnoreCase(appLang)) {
                    bannerId = R.drawable.baner_thank_640_100_ru;
                } else {
                    bannerId = R.drawable.baner_thank_640_100_en;
                }
            }

            if (bannerId != null) {
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(AdView.LayoutParams.MATCH_PARENT, AdView.LayoutParams.MATCH_PARENT);
                ImageView imageView = new ImageView(activity);
                holder.setView(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                imageView.setImageResource(bannerId);

                container.addView(imageView, adParams);

                // A click handler is attached only for a non-empty URL; if no app can open it, the
                // exception is logged.
                if (blankBannerUrl != null && !blankBannerUrl.isEmpty()){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                BannerManager.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(blankBannerUrl)));
                            } catch (Exception e) {
                                Log.e("advar varrav", "BannerManager: gotoBlank ex:" + e + " blankBannerType:" + blankBannerType + " blankBannerUrl:"+blankBannerUrl);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("advar varrav", "cannot load baner e:" + e , e);
        }
    }

    public void showSelfPromoBanner(final AdSelfPromoBannerPart part) {
        if (destroyed) return;

        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AdView.LayoutParams.MATCH_PARENT, AdView.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(activity);
            // The view is recorded in the holder before the image is resolved, so teardown can
            // find it even if serving fails.
            holder.setView(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The image is resolved before the view is added, and the view is added even when no
            // image could be found.
            serveSelfPromoBanner(getSource().getLocaleInfo().getLocale(), part, imageView);

            container.addView(imageView, params);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BannerManager.this.source.getCoinManager().offerReward(part.getPackageId(), part.getReward(), null, BannerManager.this.fallbackPlacement.getLocation(), rewardType);

                    BannerManager.this.activity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + part.getPackageId())));
                }
            });
        } catch (Exception e) {
            Log.e("advar varrav", "cannot load self promo e:" + e , e);
        }
    }

    public void addNetworkBanner() {

        if (destroyed) return;

        // The part's id is the AdMob ad unit, or the optional RevMob placement; with a null id
        // RevMob creates its default banner.
        final String adUnitId = holder.getAdData().getId();

        switch(holder.getAdData().getAdType()){
            case ADMOB :
                try {

                    final AdView adView = new AdView(activity);
                    adView.setAdUnitId(adUnitId);
                    // AdSize.BANNER is the standard 320x50 dp banner.
                    adView.setAdSize(AdSize.BANNER);

                    holder.setView(adView);

                    container.addView(adView);

                    AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                } catch (Exception e) {
                    Log.e("advar varrav", "cannot load admob e:" + e, e);
                }
                break;
            case REVMOB:
                try {
                    RevMob revmob;

                    AdNetwork adNetwork = AdNetwork.REVMOB;
                    // Uses the app key from the provider when one exists, otherwise RevMob's start
                    // without a key.
                    AdAppKey appKeyApp = source.getAppKey(adNetwork);

                    if (appKeyApp != null) {
                        revmob = RevMob.start(activity, appKeyApp.getKey());
                    } else {
                        revmob = RevMob.start(activity);
                    }

                    RevMobBanner banner = adUnitId != null ? revmob.createBanner(this.activity, adUnitId) : revmob.createBanner(this.activity);

                    // This banner is not stored in the holder, so only the container's
                    // removeAllViews takes it away.
                    container.addView(banner);
                } catch (Exception e) {
                    Log.e("advar varrav", "cannot load revmob e:" + e , e);
                }
                break;
            default:

                Log.e("advar varrav", "cannot addBannerAd unknown adContainer:" + holder);
        }
    }

    @Override
    public void onProviderUpdated(AdProvider source) {
        if (this.source == source){
        }
    }

    /**
     * Returns true only if the image loader's disk cache holds a regular file for the path; a
     * missing entry or any error gives false.
     */
    private boolean isCached(String path){
        boolean result = false;
        try {
            File file = imageLoader.getDiskCache().get(path);
            if (file != null && file.isFile()) {
                result = true;
            }
        } catch (Exception e) {Log.e("advar varrav", "in isCached e:"+e, e);}

        return result;
    }

    public void serveSelfPromoBanner(String appLang, AdSelfPromoBannerPart selfPromoData, ImageView imageView) {
        if (selfPromoData == null) return;

        String resource = null;
        // When usePcBanners is set, the PC variant is preferred; otherwise the plain one is.
        // Each falls back to the other. The default-locale entry is the fallback text for the
        // localization.
        if (source.usePcBanners()) {
            if (selfPromoData.getPortPc() != null) {
                resource = LocalizedText.localize(appLang, selfPromoData.getPortPc(), selfPromoData.getPortPc().get(selfPromoData.getDefaultLoc()));
            }else if (selfPromoData.getPort() != null) {
                resource = LocalizedText.localize(appLang, selfPromoData.getPort(), selfPromoData.getPort().get(selfPromoData.getDefaultLoc()));
                Log.e("advar varrav", "while serveSelfPromoBanner cannot find PC banner -> get resourceId from non PC banner resourceId:" + resource);
            }
        } else {
            if (selfPromoData.getPort() != null){
                resource = LocalizedText.localize(appLang, selfPromoData.getPort(), selfPromoData.getPort().get(selfPromoData.getDefaultLoc()));
            } else if (selfPromoData.getPortPc() != null) {
                resource = LocalizedText.localize(appLang, selfPromoData.getPortPc(), selfPromoData.getPortPc().get(selfPromoData.getDefaultLoc()));
                Log.e("advar varrav", "while serveSelfPromoBanner cannot find non PC banner -> get resourceId from PC banner resourceId:" + resource);
            }
        }

        // With neither variant present there is nothing to show, and the image view stays empty.
        if (resource == null) return;

        Context context = this.activity.getApplicationContext();
        // An id of 0 is treated as "not bundled" and sends the resource to the download path.
        int id = ResourceLookup.getDrawableId(context, resource, source.getAppId(), true);

        if (id != 0){
            imageView.setImageResource(id);
        } else {
            // A stored path is reused only if its file is still in the disk cache. Otherwise the
            // resource is fetched from "resource/<appId>?resId=<resource>" into a file named from
            // the counter (counter 3 builds name 3 and leaves 4), and the new path is stored for
            // next time.
            String uri = source.getCachedPath(resource);
            if (uri != null && isCached(uri)) {
            } else {

                String url = "resource/"+source.getAppId()+"?resId=" + resource;
                uri = FileDownloader.download(url, source.getDownloadConfig(), source.createFileName(fileCounter++));
                source.storeCachePath(resource, uri);
            }

            try {
                // The loader reads the path and sets the bitmap on the view using the disk-only
                // options; failures are logged with the locale and data.
                imageLoader.displayImage(uri, imageView, displayOptions);
            } catch (Exception e) {
                Log.e("advar varrav", "serveSelfPromoBanner locale:" + appLang + " selfPromoData:" + selfPromoData + " imageView:" + imageView + " e:" + e, e);
            }
        }
    }

    /**
     * Empty subclass that lets each manager create its own loader instance.
     */
    public static class BannerImageLoader extends ImageLoader {}
}
