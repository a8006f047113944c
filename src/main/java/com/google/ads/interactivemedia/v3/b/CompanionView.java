/*
 * Shows a companion as a clickable image view that starts a background task as soon as it is
 * built. A click hands the companion's clickThroughUrl to the listener, and reportCompanionView
 * sends the listener an event carrying the ad id and the companion's companionId.
 */
package com.google.ads.interactivemedia.v3.b;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.HashMap;
import java.util.Map;

public class CompanionView extends ImageView implements View.OnClickListener {
    private final String adId;
    final com.google.ads.interactivemedia.v3.b.a.c companion;
    private final t listener;

    public CompanionView(Context context, t listener, com.google.ads.interactivemedia.v3.b.a.c companion, String adId) {
        super(context);
        this.listener = listener;
        this.companion = companion;
        this.adId = adId;
        setOnClickListener(this);
        // Runs last so that the task, which receives this view, finds listener, companion and adId
        // already set.
        startTask();
    }

    private void startTask() {
        Void[] noArgs = new Void[0];
        r$1 task = new r$1(this);
        // AsyncTask instances go through AsyncTaskInstrumentation.execute, and the empty Void
        // array means the task gets no arguments.
        if (task instanceof AsyncTask) {
            AsyncTaskInstrumentation.execute((AsyncTask) task, (Object[]) noArgs);
        } else {
            task.execute(noArgs);
        }
    }

    @Override
    public void onClick(View view) {
        this.listener.b(this.companion.clickThroughUrl);
    }

    final void reportCompanionView() {
        Map params = new HashMap();
        params.put("companionId", this.companion.companionId);
        this.listener.b(new s(s.b.displayContainer, s.c.companionView, this.adId, params));
    }
}
