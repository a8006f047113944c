/*
 * Keeps a single ContainerHolder in a static field shared by the whole process. Setting a holder
 * also calls refresh on it, and getContainerHolder returns null until a holder is set.
 */
package com.fenvetix.calendarapp.app.model;

import android.support.annotation.Nullable;

import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;

    /**
     * Utility class; don't instantiate.
     */
    private ContainerHolderSingleton() {
    }

    @Nullable
    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
        containerHolder.refresh();
    }
}
