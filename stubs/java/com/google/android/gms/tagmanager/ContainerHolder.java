// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), which no package registry
// serves: holds the container that TagManager loaded.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {

    Container getContainer();

    /**
     * Asks the tag service for a newer container; there is none to ask here, so the container
     * stays as it is.
     */
    void refresh();
}
