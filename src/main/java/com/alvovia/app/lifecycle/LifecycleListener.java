/*
 * The seven lifecycle callbacks of the platform application, which a listener implements to follow
 * the app's state changes.
 */
package com.alvovia.app.lifecycle;

/**
 * The platform's application lifecycle, forwarded to whoever listens.
 */
public interface LifecycleListener {
    void onAppCreate();

    void onAppStart();

    void onAppResume();

    void onAppPause();

    void onAppStop();

    void onAppDestroy();

    void onAppRestart();
}
