// Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which no
// package registry serves: receives the name/value events an ad sends to the app.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

    void onAppEvent(String name, String data);
}
