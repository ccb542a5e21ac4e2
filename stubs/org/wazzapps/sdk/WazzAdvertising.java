// Stand-in for the Wazz ad SDK; not the SDK. It has no ad ready until a test calls fill.
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {

    public int loads;
    public boolean shown;
    private boolean ready;

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd() {
        loads++;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        shown = true;
    }

    /** A test's call: the loaded ad becomes ready. */
    public void fill() {
        ready = true;
    }
}
