/*
 * Shows a dialog inviting the user to open a promoted app's store page, with a coin reward when
 * one applies, if the AdProvider picks a SELF_GAME dialog part for this controller's placement.
 * getPromoPart fetches the part and hands it to installPromo, inline or posted to the UI thread.
 * installPromo localizes the texts, picks reward or no-reward wording and shows the dialog.
 * Without a bundled icon, serveSelfPromoIcon downloads or reuses a cached icon and re-shows the
 * dialog with it. Buttons and cancel run the caller's callbacks, and destroy() drops the activity
 * this work needs.
 */
package com.alvovia.advar.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.alvovia.advar.R;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.alvovia.common.locale.LocalizedText;
import com.alvovia.common.download.FileDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class SelfPromoController implements AdProviderListener, PromoPartSource {

    /**
     * Per-instance loader; its disk cache backs both isCached and the icon loads in
     * serveSelfPromoIcon.
     */
    protected ImageLoader imageLoader;
    /**
     * Icons are cached on disk only, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
     */
    protected DisplayImageOptions displayOptions;
    /**
     * Static, so all instances share one counter; each download uses the current value for
     * createFileName and then increments it, giving ids 0, 1, 2 and so on within a process.
     */
    private static long nextFileId = 0L;
    /**
     * Passed to every getAdPart call, and its location is reported with each reward offer.
     */
    private AdModels.AdPlacement placement;
    private Activity activity;
    private AdProvider adProvider;
    private boolean destroyed;
    /**
     * May be null; runs after the positive button, following the reward offer and the store
     * launch.
     */
    private Runnable onRewarded;
    /**
     * May be null; runs on the negative button and on cancel, but not when serveSelfPromoIcon
     * dismisses a dialog to replace it.
     */
    private Runnable onDeclined;
    /**
     * Used only on the reward path; the no-reward path always reports RewardType.NOTHING.
     */
    private RewardService.RewardType rewardType;

    /**
     * Subclassing gives each controller its own ImageLoader with its own configuration instead of
     * the library's shared getInstance() singleton.
     */
    public static class AdImageLoader extends ImageLoader {
    }

    /**
     * Both callbacks may be null. The image loader is configured and initialized here, before any
     * icon load or disk-cache lookup can use it.
     */
    public SelfPromoController(AdModels.AdPlacement placement, final Activity activity, final AdProvider adProvider, final Runnable onRewarded, final Runnable onDeclined, RewardService.RewardType rewardType) {
        this.placement = placement;
        this.activity = activity;
        this.adProvider = adProvider;
        this.rewardType = rewardType;
        this.destroyed = false;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Caps the size at which decoded bitmaps are kept for the memory cache at 72 by 72 pixels.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                .memoryCacheExtraOptions(72, 72)
                .build();
        imageLoader = new AdImageLoader();
        imageLoader.init(config);
        this.onRewarded = onRewarded;
        this.onDeclined = onDeclined;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    /**
     * Clears only the memory cache; icon files stay in the disk cache, and paths stored through
     * storeCachePath remain in the provider.
     */
    public void destroy() {
        destroyed = true;
        activity = null;
        imageLoader.clearMemoryCache();
    }

    /**
     * Runs the same fetch as getPromoPart but shows nothing. The result is true for any SELF_GAME
     * part, even one that is not an AdSelfPromoDialogPart.
     */
    public boolean isSelfPromoAvailable() {
        final AdPart result = adProvider.getAdPart(placement, null, AdModels.AdFetchMode.DEVIDE);
        return result.getAdType() == AdModels.AdNetwork.SELF_GAME;
    }

    /**
     * Passes false, so any dialog is built and shown on the calling thread.
     */
    public AdPart fetchPromoPart() {
        return getPromoPart(false);
    }

    @Override
    public void onProviderUpdated(AdProvider provider) {

    }

    /**
     * Always returns the fetched part, whatever its type. Only a SELF_GAME part of the dialog
     * class shows a dialog. With onUiThread it is posted to the UI thread, otherwise it runs
     * inline. Any Throwable is logged, not thrown.
     */
    @Override
    public AdPart getPromoPart(boolean onUiThread) {
        // Passes no restricted networks; the returned part is dereferenced immediately, so
        // getAdPart must not return null.
        AdPart adPart = adProvider.getAdPart(placement, null, AdModels.AdFetchMode.DEVIDE);
        // Only SELF_GAME has a case; every other type skips straight to the return.
        switch (adPart.getAdType()) {
            case SELF_GAME : {
                if (adPart instanceof AdSelfPromoDialogPart) {
                    final AdSelfPromoDialogPart dialogPart = (AdSelfPromoDialogPart) adPart;
                    if (onUiThread) {
                        // The dialog appears only after this method has returned, so the caller
                        // gets the part before anything is shown.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    installPromo(dialogPart);
                                } catch (Throwable t) {
                                    Log.e("advar varrav", "tryToInstallEndPackPromo t:" + t, t);
                                }
                            }
                        });
                    } else {
                        try {
                            installPromo(dialogPart);
                        } catch (Throwable t) {
                            Log.e("advar varrav", "tryToInstallEndPackPromo t:" + t, t);
                        }
                    }
                } else {
                    // A SELF_GAME part that is not a dialog part is only logged and is still
                    // returned to the caller.
                    Log.e("advar varrav", "in tryToInstallEndPackPromo bad adData class:" + adPart.getClass());
                }
            }
        }
        return adPart;
    }

    /**
     * Shows nothing when packageId is null. Otherwise builds and shows exactly one dialog;
     * serveSelfPromoIcon may later replace it.
     */
    private void installPromo(AdSelfPromoDialogPart adPart) {
        AlertDialog dialog;

        final String packageId = adPart.getPackageId();
        if (packageId != null) {
            final int reward = adPart.getReward();
            // All three conditions must hold: a reward of 50 that is not blocked and is new for
            // the package gives the reward wording, while a reward of 0 always gives the no-reward
            // wording.
            boolean promo = reward > 0 && !adProvider.isRewardBlocked() && adProvider.getCoinManager().isNewPromo(packageId);

            final String locale = getAdProvider().getLocaleInfo().getLocale();
            // The localized icon falls back to the icon map's entry for the part's default locale.
            final String iconResId = LocalizedText.localize(locale, adPart.getIcon(), adPart.getIcon().get(adPart.getDefaultLoc()));
            final int icoId = ResourceLookup.getDrawableId(activity.getApplicationContext(), iconResId, adProvider.getAppId(), true);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // 0 means no bundled drawable matches. Only then is the icon fetched by
            // serveSelfPromoIcon and the dialog shown again with it.
            if (icoId == 0) {
                // The name labels the reward offer; when it is null, the unformatted title is used
                // instead.
                final String name = LocalizedText.localize(locale, adPart.getNameLoc(), adPart.getDefaultName());
                if (promo) {
                    final String title = LocalizedText.localize(locale, adPart.getTitleLoc(), adPart.getDefaultTitle());
                    String formattedTitle = title;
                    try {
                        // The reward fills the title's format specifier, so "Get %d coins" with
                        // reward 50 becomes "Get 50 coins".
                        formattedTitle = String.format(title, reward);
                    } catch (Exception e) {
                        // keep the unformatted text
                    }
                    String message = LocalizedText.localize(locale, adPart.getBodyLoc(), adPart.getDefaultBody());
                    try {
                        message = String.format(message, reward);
                    } catch (Exception e) {
                        // keep the unformatted text
                    }
                    dialog = builder
                            .setTitle(formattedTitle)
                            .setMessage(message)
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (onDeclined != null) {
                                        onDeclined.run();
                                    }
                                }
                            })
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The offer is recorded before the store page opens, so it is
                                    // recorded even if the launch throws.
                                    adProvider.getCoinManager().offerReward(packageId, reward, name != null ? name : title, placement.getLocation(), rewardType);
                                    // Opens the package's store page through a market: URI.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                    if (onRewarded != null) {
                                        onRewarded.run();
                                    }
                                }
                            })
                            .show();
                } else {
                    final String title = LocalizedText.localize(locale, adPart.getTitleNR(), adPart.getDefaultTitleNoReward());
                    dialog = builder
                            .setTitle(title)
                            .setMessage(LocalizedText.localize(locale, adPart.getBodyNR(), adPart.getDefaultBodyNoReward()))
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (onDeclined != null) {
                                        onDeclined.run();
                                    }
                                }
                            })
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Still records an offer, but with amount 0,
                                    // RewardType.NOTHING and the no-reward title as its label.
                                    adProvider.getCoinManager().offerReward(packageId, 0, title, placement.getLocation(), RewardService.RewardType.NOTHING);
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                    if (onRewarded != null) {
                                        onRewarded.run();
                                    }
                                }
                            })
                            .show();
                }
                // Runs after show(), so the dialog first appears without an icon. The builder is
                // passed on because it still holds the texts and buttons for the re-show.
                serveSelfPromoIcon(locale, adPart, dialog, builder);
            } else {
                // Same four dialog paths as above, except that the bundled drawable is set as the
                // icon, so no re-show follows.
                final String name = LocalizedText.localize(locale, adPart.getNameLoc(), adPart.getDefaultName());
                if (promo) {
                    final String title = LocalizedText.localize(locale, adPart.getTitleLoc(), adPart.getDefaultTitle());
                    String formattedTitle = title;
                    try {
                        formattedTitle = String.format(title, reward);
                    } catch (Exception e) {
                        // keep the unformatted text
                    }
                    String message = LocalizedText.localize(locale, adPart.getBodyLoc(), adPart.getDefaultBody());
                    try {
                        message = String.format(message, reward);
                    } catch (Exception e) {
                        // keep the unformatted text
                    }
                    dialog = builder
                            .setIcon(icoId)
                            .setTitle(formattedTitle)
                            .setMessage(message)
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (onDeclined != null) {
                                        onDeclined.run();
                                    }
                                }
                            })
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    adProvider.getCoinManager().offerReward(packageId, reward, name != null ? name : title, placement.getLocation(), rewardType);
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                    if (onRewarded != null) {
                                        onRewarded.run();
                                    }
                                }
                            })
                            .show();
                } else {
                    final String title = LocalizedText.localize(locale, adPart.getTitleNR(), adPart.getDefaultTitleNoReward());
                    dialog = builder
                            .setIcon(icoId)
                            .setTitle(title)
                            .setMessage(LocalizedText.localize(locale, adPart.getBodyNR(), adPart.getDefaultBodyNoReward()))
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (onDeclined != null) {
                                        onDeclined.run();
                                    }
                                }
                            })
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    adProvider.getCoinManager().offerReward(packageId, 0, title, placement.getLocation(), RewardService.RewardType.NOTHING);
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                    if (onRewarded != null) {
                                        onRewarded.run();
                                    }
                                }
                            })
                            .show();
                }
            }
            // Back press or an outside touch cancels the dialog and counts as a decline. The
            // listener is set on the shown dialog, not the builder, so a dialog rebuilt later
            // needs its own.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onDeclined != null) {
                        onDeclined.run();
                    }
                }
            });
        }
    }

    /**
     * The key is the local path from the provider, not a remote URL. True only when the loader's
     * disk cache holds a regular file for it; any exception is logged and counts as not cached.
     */
    private boolean isCached(String url) {
        try {
            final File cache = imageLoader.getDiskCache().get(url);
            return cache != null && cache.isFile();
        } catch (Exception e) {
            Log.e("advar varrav", "in isCached e:" + e, e);
        }
        return false;
    }

    /**
     * Resolves the same localized icon id as installPromo. It reuses the stored path when the
     * loader's disk cache already has that file, and otherwise downloads the icon and stores the
     * new path.
     */
    private void serveSelfPromoIcon(String locale, AdSelfPromoDialogPart selfPromoData, final AlertDialog dialog, final AlertDialog.Builder builder) {
        if (selfPromoData != null) {
            String resId = LocalizedText.localize(locale, selfPromoData.getIcon(), selfPromoData.getIcon().get(selfPromoData.getDefaultLoc()));
            if (resId != null) {
                String cached = adProvider.getCachedPath(resId);
                // On the first call no path is stored, so the icon is downloaded. Later calls find
                // the path, which loadImage put in the disk cache, and skip the download.
                if (cached == null || !isCached(cached)) {
                    // The URL is built from the app id and the resource id; the result is stored
                    // even if it is null.
                    cached = FileDownloader.download("resource/" + adProvider.getAppId() + "?resId=" + resId, adProvider.getDownloadConfig(), adProvider.createFileName(nextFileId++));
                    adProvider.storeCachePath(resId, cached);
                }

                try {
                    // once the icon is loaded, the dialog is shown again with it
                    imageLoader.loadImage(cached, displayOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            try {
                                // dismiss() does not fire the cancel listener, so swapping dialogs
                                // does not run onDeclined.
                                dialog.dismiss();
                                // The builder still holds the title, message and both buttons, so
                                // only the icon changes.
                                builder.setIcon(new BitmapDrawable(activity.getResources(), bitmap));
                                // The new dialog gets a cancel listener of its own, because the
                                // one set in installPromo belongs to the dismissed dialog.
                                builder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (onDeclined != null) {
                                            onDeclined.run();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("advar varrav", "ImageLoadingListener DM EX onLoadingComplete s:" + s + " view:" + view + " bitmap:" + bitmap + " e:" + e, e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("advar varrav", "serveSelfPromoBanner locale:" + locale + " selfPromoData:" + selfPromoData + " e:" + e, e);
                }
            }
        }
    }
}
