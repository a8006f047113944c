/*
 * Plays one artifact's video in a Brightcove native player, with a Google IMA pre-roll ad.
 * onCreate wires the video view and its event emitter and registers the ad listeners. It then
 * looks the artifact up by the "artifactId" intent extra and asks the Brightcove catalog for its
 * video; the catalog callback adds the video and starts it. Once a source is set, a pre-roll cue
 * point is emitted, and the player's ad-request event is answered with an IMA request built from
 * the app's native ad settings. The first play is reported to tracking, and reaching the end of
 * the video closes the activity.
 */
package com.fenvetix.calendarapp.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvetix.app.ads.NativeAd;
import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.common.Artifact;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcovePlayer;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The base activity for video player.
 *
 */
public abstract class BcNativePlayerActivity extends BrightcovePlayer
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, EventListener {

    private Artifact mArtifact;
    private EventEmitter mEventEmitter;
    private View mProgress;
    /**
     * Set on the first "play" event, so a play is tracked once per activity instance.
     */
    private boolean mVideoPlayed = false;
    /**
     * Created last in setupGoogleIMA; the ad-request listener reads it only when that event fires.
     */
    public GoogleIMAComponent mGoogleIMAComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited view, its listeners and the emitter are set up before super.onCreate;
        // setupGoogleIMA registers on mEventEmitter, so it must stay after these assignments.
        setContentView(R.layout.bc_native_player);
        brightcoveVideoView = (BrightcoveVideoView) findViewById(R.id.video_view);
        brightcoveVideoView.setOnPreparedListener(this);
        brightcoveVideoView.setOnCompletionListener(this);
        mEventEmitter = brightcoveVideoView.getEventEmitter();
        mEventEmitter.on("play", this);
        mProgress = findViewById(R.id.video_progress);
        super.onCreate(savedInstanceState);
        setupGoogleIMA();

        // A missing extra gives -1; an unknown id, or an artifact without videoInfo, shows a toast
        // and finishes before any catalog request.
        long artifactId = getIntent().getLongExtra("artifactId", -1);
        mArtifact = ((BaseApplication) getApplication()).getArtifact(artifactId);

        if (mArtifact == null) {
            Toast.makeText(this, "Unknown artifact: " + artifactId, Toast.LENGTH_LONG).show();
            finish();
        } else {
            String videoId = mArtifact.getVideoInfo();

            if (videoId == null) {
                Toast.makeText(this, "Artifact #" + artifactId + " missing videoInfo", Toast.LENGTH_LONG)
                    .show();
                finish();
            } else {
                Catalog catalog = new Catalog(getString(ThemeConfig.getInstance().string.bc_player_token));

                catalog.findVideoByID(videoId, new BcVideoListener(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AutoTrackHelper.trackViews(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calls start only while no video has been added; after the catalog callback adds the
        // video, the list is no longer empty and this call is skipped.
        if (brightcoveVideoView.getList().isEmpty()) {
            brightcoveVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading indicator as soon as the media is ready.
        mProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public void processEvent(Event event) {
        // Registered only for "play" events in onCreate; the guard keeps repeated play events from
        // being tracked again.
        if (!mVideoPlayed) {
            mVideoPlayed = true;
            TrackingHelper.getInstance().trackEvent("Video Play", getFlurryParams(), this);
        }
    }

    public Artifact getArtifact() {
        return mArtifact;
    }

    /**
     * Both parameter builders read mArtifact, so they only work once onCreate has found the
     * artifact; the week is sent as text, so 12 becomes "12".
     */
    public Hashtable<String, Object> getOmnitureParams() {
        final Hashtable<String, Object> omnitureParams = new Hashtable<String, Object>(3);
        omnitureParams.put("artifactCategory", mArtifact.getCategory());
        omnitureParams.put("artifactTitle", mArtifact.getTitle());
        omnitureParams.put("week", Integer.toString(mArtifact.getWeeksIn()));
        return omnitureParams;
    }

    public Map<String, String> getFlurryParams() {
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("week", Integer.toString(mArtifact.getWeeksIn()));
        params.put("artifactTitle", mArtifact.getTitle());
        params.put("artifactCategory", mArtifact.getCategory());
        return params;
    }

    /**
     * Builds the IMA ad tag from the pre-roll NativeAd chosen for this artifact, keyed by its
     * videoInfo under "ttid". The fixed query is followed by the ad's size, its ad unit id, and
     * its custom tag string URL-encoded as cust_params. The bracketed placeholders stay in the URL
     * as literal text.
     */
    private String getVideoAdUrl() {
        Context appCtxt = getApplication().getApplicationContext();
        Map<String, String> tags = new HashMap<>();
        tags.put("ttid", mArtifact.getVideoInfo());
        NativeAd videoAd = NativeAdFactory.videoPreRollAd(appCtxt, tags);

        String adUrl =
            "http://pubads.g.doubleclick.net/gampad/ads?&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]"
                + "&sz=" + videoAd.getSizeString()
                + "&iu=" + videoAd.getAdUnitId()
                + "&cust_params=" + URLEncoder.encode(videoAd.getAdTagString());

        return adUrl;
    }

    /**
     * Emits a setCuePoint event carrying a BEFORE cue point of type "ad" with empty properties,
     * which places an ad ahead of the content.
     */
    private void setupCuePoints(Source source) {
        final String cuePointType = "ad";
        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> details = new HashMap<>();
        final CuePoint cuePoint = new CuePoint(CuePoint.PositionType.BEFORE, cuePointType, properties);
        details.put("cue_point", cuePoint);
        mEventEmitter.emit("setCuePoint", details);
    }

    private void setupGoogleIMA() {
        // Each time a source is set on the player, a pre-roll cue point is emitted for it.
        mEventEmitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setupCuePoints((Source) event.properties.get("source"));
            }
        });

        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        // Ad playback failures are only logged at verbose level, with the event type.
        mEventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.v(BrightcovePlayer.TAG, event.getType());
            }
        });

        // Answers the player's request for ads with one AdsRequest. Its display container uses the
        // IMA component's ad player over the video view. The request is handed back in the event's
        // "adsRequests" property through respond.
        mEventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                String adUrl = getVideoAdUrl();

                if (adUrl != null) {
                    AdDisplayContainer container = sdkFactory.createAdDisplayContainer();

                    container.setPlayer(mGoogleIMAComponent.getVideoAdPlayer());
                    container.setAdContainer(brightcoveVideoView);

                    AdsRequest adsRequest = sdkFactory.createAdsRequest();

                    adsRequest.setAdTagUrl(adUrl);
                    adsRequest.setAdDisplayContainer(container);

                    ArrayList<AdsRequest> adList = new ArrayList<>(1);
                    adList.add(adsRequest);
                    event.properties.put("adsRequests", adList);

                    mEventEmitter.respond(event);
                }
            }
        });

        mGoogleIMAComponent = new GoogleIMAComponent(brightcoveVideoView, mEventEmitter);
    }

    /**
     * Static, with a weak reference, so a pending catalog request does not keep the activity
     * alive; if the activity has been collected, the result is dropped.
     */
    private static class BcVideoListener implements VideoListener {

        private WeakReference<BcNativePlayerActivity> mActivityReference;

        public BcVideoListener(BcNativePlayerActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void onVideo(Video video) {
            BcNativePlayerActivity activity = mActivityReference.get();

            if (activity != null) {
                activity.brightcoveVideoView.add(video);
                activity.brightcoveVideoView.start();
            }
        }

        @Override
        public void onError(String s) {
            BcNativePlayerActivity activity = mActivityReference.get();

            if (activity != null) {
                // A lookup error is shown as a toast, and the player closes.
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }
}
