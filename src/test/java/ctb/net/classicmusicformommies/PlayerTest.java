/*
 * Each test launches the app to the album grid, opens an album tile and waits for its track rows,
 * then plays through the app's MusicService. Player state comes from the service's private
 * mediaPlayer field, read by reflection on AppHost.service, together with Robolectric's
 * MediaPlayer shadow, which the tests expect to report 60-second tracks. The helpers idle the main
 * looper after each action so that posted UI work has run before anything is asserted. rows()
 * reads the ListView's children, which exist only for rows that were laid out, hence the tall
 * screen qualifier. Track ids 14 to 22 sit on rows 0 to 8.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.player.AlbumGridScreen;
import ctb.net.classicmusicformommies.player.MusicPlayerScreen;
import ctb.net.classicmusicformommies.service.AudioFocusHelper;
import ctb.net.classicmusicformommies.service.MusicService;

/**
 * Album 1 ("Sleep & relax", tracks 14 to 22) opened from its tile, played through the real
 * MusicService; a tall screen shows all nine rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlayerTest {

	/**
	 * Set by launch(); each test launches its own activity.
	 */
	private ActivityController<ClassicMusicActivity> controller;
	private ClassicMusicActivity activity;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	@Test
	public void freeAlbumIsUnpackedFromItsAssetWithProgressBeforeThePlayerOpens() throws Exception {
		launch();
		File track = trackFile(14);
		assertFalse(track.exists());
		// The dialog is checked straight after the click, while unpacking is still in progress.
		tile("Sleep & relax").performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Saving File...", shadowOf(progress).getMessage().toString());
		// Nine rows appear only once every track file has been unpacked.
		awaitPlayer(9);
		for (int id = 14; id <= 22; id++) {
			assertTrue(trackFile(id).isFile());
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void tappedTrackPlaysIsMarkedAndProgressFollowsTheService() throws Exception {
		open("Sleep & relax", 9);
		assertEquals("03.Mozart - String Quartet No. 10 in C Major, K. 170 Adagio",
				((TextView) rows().get(2).findViewById(R.id.trackName)).getText().toString());
		tapRow(2);
		// Row 2 holds track 16, that is 14 + 2.
		awaitPlaying(16);
		assertCurrentRow(2);
		assertEquals(R.drawable.pause_btn, drawable(R.id.btnPlay));
		// Idling the main looper for 5 seconds moves the clock on; the label then reads 00:05 of
		// 01:00, which is 5000 of 60000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TextView text = activity.findViewById(R.id.songProgresTV);
		AppHost.waitFor("progress from the ticker", 5000,
				() -> text.getText().toString().equals("00:05/01:00"));
		SeekBar bar = activity.findViewById(R.id.songProgressBar);
		// The bar works in milliseconds, so max is the track's 60000 ms.
		assertEquals(60000, bar.getMax());
		assertEquals(5000, bar.getProgress());
	}

	@Test
	public void playButtonStartsARandomTrackThenPausesAndResumes() throws Exception {
		open("Sleep & relax", 9);
		click(R.id.btnPlay);
		AppHost.waitFor("a track", 5000, () -> player() != null && player().isPlaying());
		int id = activity.getCurrentTrack().getId();
		assertEquals(DataSource.toDataSource(trackFile(id).getPath()), shadowOf(player()).getDataSource());
		// The row of track id is id - 14.
		assertCurrentRow(id - 14);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(R.id.btnPlay);
		AppHost.waitFor("pause", 5000, () -> !player().isPlaying());
		assertEquals(R.drawable.play_btn, drawable(R.id.btnPlay));
		click(R.id.btnPlay);
		AppHost.waitFor("resume", 5000, () -> player().isPlaying());
		assertEquals(R.drawable.pause_btn, drawable(R.id.btnPlay));
		// At least 3000 ms because 3 seconds played before the pause, so resume carries on rather
		// than starting over.
		assertTrue(player().getCurrentPosition() >= 3000);
		assertEquals(DataSource.toDataSource(trackFile(id).getPath()), shadowOf(player()).getDataSource());
	}

	@Test
	public void nextAndPreviousStartTheNeighbouringTrack() throws Exception {
		open("Sleep & relax", 9);
		// Row 8 is track 22, the last one; next wraps to 14 on row 0.
		tapRow(8);
		awaitPlaying(22);
		click(R.id.btnNext);
		awaitPlaying(14);
		assertCurrentRow(0);
		// Back on the first track shows a toast and keeps track 14 playing.
		click(R.id.btnBack);
		assertEquals("This is the first Track", ShadowToast.getTextOfLatestToast());
		awaitPlaying(14);
		click(R.id.btnNext);
		awaitPlaying(15);
		click(R.id.btnBack);
		awaitPlaying(14);
		assertEquals(R.drawable.pause_btn, drawable(R.id.btnPlay));
	}

	@Test
	public void seekBarMovesTheServicePlayingOrPaused() throws Exception {
		open("Sleep & relax", 9);
		tapRow(0);
		awaitPlaying(14);
		SeekBar bar = activity.findViewById(R.id.songProgressBar);
		AppHost.waitFor("the duration", 5000, () -> bar.getMax() == 60000);
		// x is a fraction of the whole bar width, padding included, so the progress is only
		// roughly half of 60000; hence the loose bound.
		drag(bar, 0.5f);
		int target = bar.getProgress();
		assertTrue(target > 20000);
		// The service's player must land exactly on the bar's progress.
		AppHost.waitFor("the seek", 5000, () -> player().getCurrentPosition() == target);
		click(R.id.btnPlay);
		AppHost.waitFor("pause", 5000, () -> !player().isPlaying());
		// This seek is made while paused; the resume below must start from it.
		drag(bar, 0.25f);
		int paused = bar.getProgress();
		assertNotEquals(target, paused);
		click(R.id.btnPlay);
		AppHost.waitFor("resume at the seek", 5000,
				() -> player().isPlaying() && player().getCurrentPosition() == paused);
	}

	@Test
	public void trackEndGoesOnWithTheNextTrack() throws Exception {
		open("Sleep & relax", 9);
		tapRow(3);
		awaitPlaying(17);
		// 61 seconds runs past the 60-second track, so completion starts track 18 on row 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		awaitPlaying(18);
		assertCurrentRow(4);
	}

	@Test
	public void audioFocusLossPausesInPlaceAndGainResumesFromThere() throws Exception {
		open("Sleep & relax", 9);
		tapRow(0);
		awaitPlaying(14);
		AudioManager audio = (AudioManager) activity.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// The listener of the last focus request is the app's own helper; the test calls it
		// directly to simulate focus changes.
		AudioManager.OnAudioFocusChangeListener helper = shadowOf(audio).getLastAudioFocusRequest().listener;
		assertTrue(helper instanceof AudioFocusHelper);
		int paused = 0;
		// Each loss follows 2 seconds of play, so the position has grown by at least 2000 ms since
		// the last pause, e.g. 0 to at least 2000 on the first pass; the 2 seconds idled while
		// paused must leave it unchanged after the gain.
		for (int loss : new int[] { AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
				AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			helper.onAudioFocusChange(loss);
			assertFalse("loss " + loss, player().isPlaying());
			assertTrue(player().getCurrentPosition() >= paused + 2000);
			paused = player().getCurrentPosition();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
			assertTrue(player().isPlaying());
			assertEquals(paused, player().getCurrentPosition());
		}
	}

	@Test
	public void favouritesToggleSurviveARestartAndFormTheirAlbum() throws Exception {
		open("Sleep & relax", 9);
		tapRow(0);
		// Add, remove, add again: track 14 ends as a favourite; then track 16 on row 2 starts
		// unmarked and is added.
		click(R.id.btnAddFavorit);
		assertEquals(R.drawable.btn_remove_favorit, drawable(R.id.btnAddFavorit));
		assertEquals(View.VISIBLE, rows().get(0).findViewById(R.id.favoriteMark).getVisibility());
		click(R.id.btnAddFavorit);
		assertEquals(R.drawable.btn_add_favorit, drawable(R.id.btnAddFavorit));
		assertEquals(View.INVISIBLE, rows().get(0).findViewById(R.id.favoriteMark).getVisibility());
		click(R.id.btnAddFavorit);
		tapRow(2);
		assertEquals(R.drawable.btn_add_favorit, drawable(R.id.btnAddFavorit));
		click(R.id.btnAddFavorit);

		// The activity is destroyed and the host prepared afresh, so the marks on rows 0 and 2
		// have to come from storage.
		controller.pause().stop().destroy();
		AppHost.prepare();
		open("Sleep & relax", 9);
		for (int i = 0; i < 9; i++) {
			assertEquals(i == 0 || i == 2 ? View.VISIBLE : View.INVISIBLE,
					rows().get(i).findViewById(R.id.favoriteMark).getVisibility());
		}
		key(KeyEvent.KEYCODE_BACK);
		AppHost.waitFor("albums", 10000, () -> activity.getCurrentView() instanceof AlbumGridScreen
				&& tile("Favorites") != null);
		tile("Favorites").performClick();
		// The favourites album holds the 2 tracks marked above and hides the info button.
		awaitPlayer(2);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnInfo).getVisibility());
		tapRow(0);
		awaitPlaying(14);
		assertEquals(R.drawable.btn_remove_favorit, drawable(R.id.btnAddFavorit));
		// Removing track 14 here drops its row at once, leaving 16 on row 0; removing that one too
		// hides the list and shows the empty message.
		click(R.id.btnAddFavorit);
		assertEquals(1, rows().size());
		tapRow(0);
		awaitPlaying(16);
		click(R.id.btnAddFavorit);
		assertEquals(View.GONE, activity.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noTracks).getVisibility());
	}

	@Test
	public void infoDialogShowsTheAlbumAndItsPlayButtonPlays() throws Exception {
		open("Sleep & relax", 9);
		click(R.id.btnInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Sleep & relax", text(dialog, R.id.tvCatName));
		assertEquals("Relaxation can help calm your mind and relax your muscles.",
				text(dialog, R.id.tvDescrip));
		ImageView cover = dialog.findViewById(R.id.albumCover);
		assertEquals(R.drawable.sleeprelax, shadowOf(cover.getDrawable()).getCreatedFromResId());
		// With nothing playing, the dialog's Play closes the dialog and starts the first track,
		// 14.
		dialog.findViewById(R.id.btnDialog).performClick();
		assertFalse(dialog.isShowing());
		awaitPlaying(14);
		// While a track plays, the dialog's Play lets it go on.
		tapRow(4);
		awaitPlaying(18);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(R.id.btnInfo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitPlaying(18);
		// Track 18 was not restarted: it kept the 2 seconds it had already played.
		assertTrue(player().getCurrentPosition() >= 2000);
	}

	@Test
	public void notificationWhileAwayReopensTheAlbumsPlayerOnItsTrack() throws Exception {
		open("Sleep & relax", 9);
		tapRow(1);
		awaitPlaying(15);
		key(KeyEvent.KEYCODE_BACK);
		AppHost.waitFor("albums", 10000, () -> activity.getCurrentView() instanceof AlbumGridScreen);
		// Pausing the activity while a track plays makes the service post exactly one
		// notification.
		controller.pause();
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor("the notification", 5000,
				() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Playing:", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("02.Mozart - Piano Sonata No. 11 in a Major, K. 331 Andante Grandioso",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The intent saved in the notification's content intent is handed back through newIntent,
		// which must reopen the player on row 1 with track 15 still playing.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		controller.newIntent(tapped).resume();
		awaitPlayer(9);
		assertCurrentRow(1);
		awaitPlaying(15);
		assertEquals(R.drawable.pause_btn, drawable(R.id.btnPlay));

		click(R.id.btnPlay);
		AppHost.waitFor("pause", 5000, () -> !player().isPlaying());
		// Once playback is paused, leaving the activity leaves no notification behind.
		controller.pause();
		AppHost.waitFor("no notification", 5000,
				() -> shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void backGoesFromPlayerToAlbumsThenStopsAndCloses() throws Exception {
		open("Sleep & relax", 9);
		tapRow(0);
		awaitPlaying(14);
		key(KeyEvent.KEYCODE_BACK);
		AppHost.waitFor("albums", 10000, () -> activity.getCurrentView() instanceof AlbumGridScreen
				&& tile("Sleep & relax") != null);
		// The first back returns to the grid and playback continues; the second finishes the
		// activity and playback stops.
		assertTrue(player().isPlaying());
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		AppHost.waitFor("close", 10000, () -> activity.isFinishing());
		assertFalse(player().isPlaying());
	}

	private void launch() throws Exception {
		controller = AppHost.launch();
		activity = controller.get();
		AppHost.waitFor("albums", 20000, () -> tile("Sleep & relax") != null);
	}

	private void open(String album, int tracks) throws Exception {
		launch();
		tile(album).performClick();
		awaitPlayer(tracks);
	}

	private void awaitPlayer(int tracks) throws Exception {
		AppHost.waitFor("the player", 20000, () -> activity.getCurrentView() instanceof MusicPlayerScreen
				&& rows().size() == tracks);
	}

	private View tile(String name) {
		LinearLayout grid = activity.findViewById(R.id.albumGrid);
		// A missing grid or name gives null, so the waits simply poll until the tile appears.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (name.equals(((TextView) tile.findViewById(R.id.albumName)).getText().toString())) {
				return tile;
			}
		}
		return null;
	}

	private List<View> rows() {
		// Idling first lets pending adapter updates lay out before the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.listView1);
		List<View> rows = new java.util.ArrayList<View>();
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private void tapRow(int position) {
		ListView list = activity.findViewById(R.id.listView1);
		// Passes the row view, its position and the adapter's id, as a real tap would, then idles
		// so the player reacts.
		list.performItemClick(rows().get(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertCurrentRow(int position) {
		List<View> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			int colour = ((ColorDrawable) rows.get(i).getBackground()).getColor();
			// Exactly the row at position has the current-row colour; the cast expects every row
			// background to be a plain colour.
			assertEquals("row " + i, i == position, colour == 0xff3a5a8c);
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void key(int code) {
		// Only the down event is sent; no matching up event follows.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void drag(SeekBar bar, float fraction) {
		long now = SystemClock.uptimeMillis();
		float x = bar.getWidth() * fraction;
		float y = bar.getHeight() / 2f;
		// A down and an up at the same point with no moves in between, that is a tap on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int drawable(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private File trackFile(int id) {
		// Track 14, for example, is 1/1/14.m4a under the external cache folder.
		return new File(activity.getExternalCacheDir(), "1/1/" + id + ".m4a");
	}

	private void awaitPlaying(int id) throws Exception {
		DataSource source = DataSource.toDataSource(trackFile(id).getPath());
		// The service must be playing, from the file of this id, and the activity must agree on
		// the current track, so a player left over from the previous track does not end the wait.
		AppHost.waitFor("track " + id + " playing", 5000, () -> player() != null && player().isPlaying()
				&& source.equals(shadowOf(player()).getDataSource())
				&& activity.getCurrentTrack().getId() == id);
	}

	private static MediaPlayer player() {
		try {
			// Read fresh on each call, so it returns whatever player the service holds now; a
			// missing field fails the test with an AssertionError.
			Field field = MusicService.class.getDeclaredField("mediaPlayer");
			field.setAccessible(true);
			return (MediaPlayer) field.get(AppHost.service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
