/*
 * Holds an Android View together with its AdPart data and a controller object, so reset can clear
 * all three at once. hasAdData reports only whether ad data is set. The controller field has no
 * getter or setter here, and reset nulls it with the others.
 */
package com.alvovia.advar.ad.container;

import android.view.View;

import com.alvovia.common.ads.storage.v2.AdPart;

public class AdViewContainer {
    View view;
    AdPart adData;
    Object controller;

    public boolean hasAdData() {
        return adData != null;
    }

    public void reset() {
        adData = null;
        view = null;
        controller = null;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public AdPart getAdData() {
        return adData;
    }

    public void setAdData(AdPart adData) {
        this.adData = adData;
    }

    @Override
    public String toString() {
        return "AdDataAndViewContainer{" +
                "view=" + view +
                ", adData=" + adData +
                ", controller=" + controller +
                '}';
    }
}
