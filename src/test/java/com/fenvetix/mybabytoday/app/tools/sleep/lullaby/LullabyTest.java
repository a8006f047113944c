/*
 * Robolectric test of the lullaby screen together with its playback service, wired by hand rather
 * than by the framework. The service is built through a ServiceController, its binder registered
 * as the answer to the screen's bindService, and deliver() replays into the service every start
 * intent the screen sends. The shadow media player gives every track a fixed length, so the sleep
 * timer can be run out just by advancing the main looper.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.lullaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.player.LullabyService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LullabyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both controllers are shared by the helpers and are set by the test before deliver() or
     * click() is first used.
     */
    private ServiceController<LullabyService> service;
    private ActivityController<LullabyActivity> screen;

    /** Hands the service what the screen sent it, then lets the screen poll it. */
    private void deliver() {
        Intent sent;
        // Drains every queued start; each is handed over with flags 0 and start id 1.
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(sent).startCommand(0, 1);
        }
        // 400 ms of looper time lets the screen refresh its title and highlighted row from the
        // service.
        idle(Duration.ofMillis(400));
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        deliver();
    }

    private String playing() {
        return ((TextView) screen.get().findViewById(R.id.player_title)).getText().toString();
    }

    private boolean rowMarked(ListView list, int position) {
        // A row counts as marked when its root background is the highlight colour; the cast
        // assumes a plain colour background.
        ColorDrawable background = (ColorDrawable) list.getAdapter().getView(position, null, list).findViewById(R.id.root).getBackground();
        return background.getColor() == app.getResources().getColor(R.color.lullaby_highlight);
    }

    @Test
    public void playLullabies() {
        // No real decoding: the shadow player takes every lullaby to last 3 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Only created, not started; onBind is called directly to obtain the binder the screen
        // will receive.
        service = Robolectric.buildService(LullabyService.class).create();
        LullabyService.LullabyBinder player = (LullabyService.LullabyBinder) service.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LullabyService.class), player);
        screen = Robolectric.buildActivity(LullabyActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.listview);

        // Row 3 is the first lullaby chosen, and only its row is highlighted.
        list.performItemClick(null, 3, 3);
        deliver();
        assertEquals(app.getString(R.string.lullaby_song_hush_little_baby), playing());
        assertTrue(rowMarked(list, 3));
        assertFalse(rowMarked(list, 2));

        // play_btn toggles: the first press pauses and drops the highlight, the second resumes and
        // restores it.
        click(R.id.play_btn);
        assertFalse(rowMarked(list, 3));
        click(R.id.play_btn);
        assertTrue(rowMarked(list, 3));

        // Shuffle off: the list repeats in order.
        click(R.id.shuffle_btn);
        // From row 3, next moves to the following song; two presses of previous then land two
        // songs back from there.
        click(R.id.next_btn);
        assertEquals(app.getString(R.string.lullaby_song_all_through_the_night), playing());
        click(R.id.prev_btn);
        click(R.id.prev_btn);
        assertEquals(app.getString(R.string.lullaby_song_twinkle_twinkle), playing());

        click(R.id.timer_btn);
        // One press of the timer button sets a 40-minute sleep timer.
        assertEquals("40 min", ((TextView) screen.get().findViewById(R.id.timer_btn)).getText().toString());

        // Leaving the screen while music plays puts up a notification that reopens it.
        screen.pause();
        // Pausing the screen while music plays moves the service to the foreground with a
        // notification.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LullabyActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("EXTRA_FROM_NOTIFICATION", false));

        // The music runs on from song to song until the 40 minutes are up.
        idle(Duration.ofMinutes(39));
        // After 39 minutes, with each track 3 minutes long, music is still playing across several
        // tracks; after 41 it has stopped.
        assertTrue(player.getLullabyInfo().isPlaying);
        idle(Duration.ofMinutes(2));
        assertFalse(player.getLullabyInfo().isPlaying);
        // When the timer ends, the service leaves the foreground and stops itself.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
