/*
 * Talks to MusicService through its Messenger as a client would and records every reply as a
 * string, so the timer's message rules can be asserted in order. send sets the recording client as
 * replyTo and drains the main looper, so replies are already in the list when send returns. run
 * moves the looper clock to drive ticks.
 */
package ctb.net.classicmusicformommies.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import ctb.net.classicmusicformommies.AppHost;

/** The service's sleep-timer and player rules, driven through its Messenger as the activity does. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {

	private MusicService service;
	private Messenger messenger;
	/** Replies as "what:timerTime" (timerTime only on ticks). */
	private final List<String> replies = new ArrayList<String>();
	/**
	 * Runs on the main looper, so replies are handled whenever the tests drain it.
	 */
	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.what == 125 ? "125:" + msg.getData().getLong("timerTime") : "" + msg.what);
		}
	});

	@Before
	public void bind() throws Exception {
		AppHost.prepare();
		service = AppHost.service;
		messenger = new Messenger(service.onBind(new Intent()));
		send(117, null);
	}

	private void send(int what, Bundle data) throws Exception {
		Message msg = Message.obtain(null, what);
		if (data != null) {
			msg.setData(data);
		}
		// The replies list is filled only through this client Messenger.
		msg.replyTo = client;
		messenger.send(msg);
		run(0);
	}

	private void start(long millis, long interval, boolean fadeOut) throws Exception {
		Bundle data = new Bundle();
		data.putLong("timerStart", millis);
		data.putLong("timerInterval", interval);
		data.putBoolean("isFadeOut", fadeOut);
		send(123, data);
	}

	private void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int count(String reply) {
		int n = 0;
		for (String r : replies) {
			n += r.equals(reply) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void minuteMessagesWithoutATimerMoveThePreset() throws Exception {
		send(128, null);
		send(128, null);
		send(129, null);
		// Each minute message replies with the new preset: two ups go to 60 s and then 120 s, and
		// one down goes back to 60 s. No countdown is created.
		assertEquals(List.of("125:60000", "125:120000", "125:60000"), replies);
		assertNull(service.timer);
	}

	@Test
	public void minuteMessagesWhileRunning() throws Exception {
		start(120000, 1000, false);
		run(1000);
		// One 1 s tick takes the 120 s countdown to 119 s.
		assertEquals(119000, service.timerStart);
		send(129, null);
		// The reply is read from the end of the list because ticks append replies too.
		assertEquals("125:58000", replies.get(replies.size() - 1));
		// 58 s left: no more than 75 s, so no cut.
		send(129, null);
		run(1000);
		// The second down left the time at 58 s, so one more tick gives 57 s.
		assertEquals(57000, service.timerStart);
		send(128, null);
		assertEquals("125:116000", replies.get(replies.size() - 1));
	}

	@Test
	public void fadeMessageGoesOncePerCountdown() throws Exception {
		Bundle track = new Bundle();
		track.putString("url", "/sdcard/track.m4a");
		send(111, track);
		run(100);
		assertTrue(service.mediaPlayer.isPlaying());
		start(20000, 100, false);
		// A 20 s countdown ticking every 100 ms runs past its end within 21 s.
		run(21000);
		// 126 and 127 each appear only once, despite about 200 ticks.
		assertEquals(1, count("126"));
		assertEquals(1, count("127"));
		// Without the fade-out option the volume is left alone.
		assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
		start(20000, 100, false);
		run(21000);
		// A second countdown sends 126 again, so it is sent once per countdown rather than once
		// per service.
		assertEquals(2, count("126"));
	}

	@Test
	public void destroyWhileATrackPreparesReleasesThePlayer() throws Exception {
		// A 5000 ms preparation delay keeps the player preparing when onDestroy runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 5000));
		Bundle track = new Bundle();
		track.putString("url", "/sdcard/track.m4a");
		send(111, track);
		// A device's player throws on a pause while it prepares; this host's asserts.
		shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		service.onDestroy();
		// The service drops its player even mid-preparation; in ASSERT mode any invalid-state call
		// would have failed the test.
		assertNull(service.mediaPlayer);
	}

	@Test
	public void resetTimerCancelsTheCountdown() throws Exception {
		start(20000, 1000, true);
		run(6000);
		// With fade-out on, 126 has been sent once within the first 6 s of a 20 s countdown.
		assertEquals(1, count("126"));
		send(124, null);
		int sent = replies.size();
		run(20000);
		// No reply at all arrives in the 20 s after the reset, which is longer than the countdown
		// had left.
		assertEquals(sent, replies.size());
		assertNull(service.timer);
		assertEquals(0, service.timerStart);
		start(20000, 1000, true);
		run(6000);
		// A new countdown after the reset sends 126 again.
		assertEquals(2, count("126"));
	}
}
