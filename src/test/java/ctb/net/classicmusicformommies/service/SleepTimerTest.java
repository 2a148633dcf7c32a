/*
 * Exercises the sleep timer end to end on the player screen. The activity is launched and the free
 * album opened. The timer panel's buttons are then tapped while the Robolectric main-looper clock
 * is advanced to move the countdown. Assertions read both the views and the shared MusicService
 * from AppHost, whose timerStart holds the remaining milliseconds and whose timer is null when no
 * countdown runs. tap and run drain posted work after each click, so each check sees the state
 * that the click produced.
 */
package ctb.net.classicmusicformommies.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ctb.iab.CutMode;
import ctb.iab.Utils;
import ctb.net.classicmusicformommies.AppHost;
import ctb.net.classicmusicformommies.R;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.player.AlbumGridScreen;
import ctb.net.classicmusicformommies.player.MusicPlayerScreen;

/** Job 6: the sleep timer as a person uses it on the player of "Sleep & relax". */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

	private ActivityController<ClassicMusicActivity> controller;
	private ClassicMusicActivity activity;
	private MusicService service;
	private TextView title;

	@Before
	public void openPlayer() throws Exception {
		AppHost.prepare();
		// Tracks longer than the countdowns, so no track ends during a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		service = AppHost.service;
		controller = AppHost.launch();
		activity = controller.get();
		// The album list may be filled after the screen switch, so the wait covers both.
		AppHost.waitFor("the albums screen", 20000, () -> activity.getCurrentView() instanceof AlbumGridScreen
				&& activity.albums != null);
		// The first tile is the free album, "Sleep & relax".
		((ViewGroup) activity.findViewById(R.id.albumGrid)).getChildAt(0).performClick();
		AppHost.waitFor("the player", 20000, () -> activity.getCurrentView() instanceof MusicPlayerScreen
				&& ((ListView) activity.findViewById(R.id.listView1)).getCount() > 0);
		// twTime is the view that shows the timer's remaining time as mm:ss.
		title = activity.findViewById(R.id.twTime);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		run(0);
	}

	private void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int background(int id) {
		// Compares backgrounds by the drawable resource they were created from, which the shadow
		// records.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String shown(long millis) {
		// Formats a time as the timer title does, so titles can be checked against the service's
		// remaining time.
		return Utils.formatDuration(millis, CutMode.CUT_HOURS);
	}

	private void playFirstTrack() {
		ListView list = activity.findViewById(R.id.listView1);
		// performItemClick fires the list's item listener just as a tap on row 0 would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		run(1000);
		assertTrue(service.mediaPlayer.isPlaying());
	}

	@Test
	public void timerCountsDownFadesAndClosesTheApp() throws Exception {
		View panel = activity.findViewById(R.id.timerLayout);
		View main = activity.findViewById(R.id.mainPlayer);
		int height = ClassicMusicActivity.screenHeight;
		// The closed panel sits at the screen height, just below the visible area.
		assertEquals(height, panel.getY(), 0.5);
		tap(R.id.btnTimer);
		run(600);
		// After the 600 ms slide the panel is fully visible, and the main player has moved up by
		// the panel's height.
		assertEquals(height - panel.getHeight(), panel.getY(), 0.5);
		assertEquals(-panel.getHeight(), main.getY(), 0.5);
		tap(R.id.btnTimer);
		run(600);
		assertEquals(height, panel.getY(), 0.5);
		assertEquals(0, main.getY(), 0.5);

		tap(R.id.btnTimer);
		tap(R.id.btnMinus);
		// Minus at zero does not go below 00:00.
		assertEquals("00:00", title.getText().toString());
		tap(R.id.btnPlus);
		tap(R.id.btnPlus);
		assertEquals("02:00", title.getText().toString());
		run(600);
		int[] time = new int[2], under = new int[2];
		title.getLocationInWindow(time);
		panel.getLocationInWindow(under);
		// The time text must sit fully on screen, above the top of the opened panel.
		assertTrue(time[1] >= 0 && time[1] + title.getHeight() <= under[1]);
		tap(R.id.btnMinus);
		assertEquals("01:00", title.getText().toString());
		tap(R.id.btnTimerStart);
		run(2000);
		assertEquals(height, panel.getY(), 0.5);
		assertEquals(R.drawable.btn_timer_active, background(R.id.btnTimer));
		// One minute less the 2 s just run leaves about 58000 ms, with 1 s of slack for tick
		// timing.
		assertEquals(58000, service.timerStart, 1000);
		assertEquals(shown(service.timerStart), title.getText().toString());
		// A second tap on start stops the countdown and resets the title and the button.
		tap(R.id.btnTimerStart);
		assertNull(service.timer);
		assertEquals("00:00", title.getText().toString());
		assertEquals(R.drawable.btn_timer_inactive, background(R.id.btnTimer));

		playFirstTrack();
		// Pausing and resuming the activity while music plays leaves exactly one notification
		// posted.
		controller.pause().resume();
		run(0);
		NotificationManager notifications =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		tap(R.id.btnTimer);
		// After the stop the preset is zero, so one plus sets 60 s.
		tap(R.id.btnPlus);
		tap(R.id.fadeOut);
		tap(R.id.autClose);
		tap(R.id.btnTimerStart);
		run(44000);
		// After 44 s, 16 s remain and no dialog shows yet; 2 s later, with 14 s left, it does.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		run(2000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		run(9000);
		// About 5 s left: the dialog shows the countdown and the volume is down by 0.12 a second.
		assertEquals(shown(service.timerStart),
				((TextView) dialog.findViewById(R.id.tvtime)).getText().toString());
		long seconds = service.timerStart / 1000;
		assertEquals(5, seconds, 1);
		// With about 5 s left the volume is 1 - (10 - 5) * 0.12 = 0.4, so the fade starts at 10 s
		// left.
		assertEquals(1 - (10 - seconds) * 0.12f, shadowOf(service.mediaPlayer).getLeftVolume(), 0.001);
		run(6000);
		// Another 6 s passes the end: playback stops, the notification goes, and auto-close
		// finishes the activity.
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("00:00", title.getText().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void plusStopsAtNinetyNineMinutes() throws Exception {
		for (int i = 0; i < 100; i++) {
			tap(R.id.btnPlus);
		}
		// 100 taps from zero stop at 99 minutes, which is 5940000 ms.
		assertEquals(99 * 60000, service.timerStart);
		assertEquals("99:00", title.getText().toString());
	}

	@Test
	public void timerDialogButtonStopsTheTimer() throws Exception {
		playFirstTrack();
		tap(R.id.btnPlus);
		tap(R.id.autClose);
		tap(R.id.btnTimerStart);
		// With one minute set, after 50 s only 10 s remain and the timer dialog is showing.
		run(50000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnDialog).performClick();
		// Running 20 s more goes past where the countdown would have ended, so a late stop or
		// finish would be seen.
		run(20000);
		assertFalse(dialog.isShowing());
		assertNull(service.timer);
		assertEquals("00:00", title.getText().toString());
		// With the timer stopped, the track plays on and auto-close does not finish the activity.
		assertTrue(service.mediaPlayer.isPlaying());
		assertFalse(activity.isFinishing());
	}
}
