/*
 * Runs a music player screen that talks to a bound MusicService through Messenger messages and
 * switches between an album grid and a player view. onCreate records device details to analytics,
 * shows a splash layout and starts billing setup; onResume loads the shared typefaces, restores
 * stored tracks and starts the shared TaskRunner. navigateTo queues a DatabaseTask that seeds the
 * database, and its result comes back through onListReady, which opens the album grid. Playback
 * commands are TaskArgs sent by sendMessage, and currentMode decides how onTrackChanged and
 * onPause react. onPause writes the screen state, album statistics, tracks and active tasks to
 * preferences, and markSavedAlbums and restoreAlbumStatistics read those values back.
 */
package ctb.net.classicmusicformommies.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import ctb.a.a.report.BillingManager;
import ctb.iab.Utils;
import ctb.iab.billing.Inventory;
import ctb.net.classicmusicformommies.R;
import ctb.net.classicmusicformommies.player.AlbumGridScreen;
import ctb.net.classicmusicformommies.player.MusicPlayerScreen;
import ctb.net.classicmusicformommies.service.MusicService;

import app.db.DatabaseHelper;
import ctb.iab.models.Author;
import ctb.iab.models.Biography;
import ctb.iab.models.Track;
import objects.QueuedTask;
import objects.TaskArgs;
import app.runtime.AppPreferences;
import app.runtime.PeriodicTicker;
import app.runtime.SubscriberRegistry;
import app.runtime.TaskRunner;
import app.runtime.TickListener;
import app.runtime.TrackStore;

import download.DatabaseTask;
import download.DbAction;
import download.callback.TaskCallback;
import download.callback.TaskHandle;
import download.model.DownloadItem;
import download.model.DownloadQueue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.AbstractHandler;
import views.CustomButton;
import views.GradientTextView;

public class ClassicMusicActivity extends Activity implements TickListener,
		TaskCallback {

	/**
	 * Set to this in onCreate and used as the Context for preferences, dialogs and layout
	 * inflation. It is null before onCreate runs.
	 */
	private ClassicMusicActivity activityContext;
	private DatabaseHelper database;
	/**
	 * Static, so the size taken from the default display in onCreate can be read through the
	 * class. The values are pixels; a 1080 by 1920 display is sent to analytics as "1080x1920".
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Holds only the custom Dialog built by showAlert for the TIMER and CATEGORY_INFO codes. The
	 * AlertDialog cases are shown without being stored here, so dismissDialog cannot close them.
	 */
	private Dialog currentDialog;
	/**
	 * Created on first use in showProgressDialog and reused after that, so each call only changes
	 * its message and cancelable flag.
	 */
	private ProgressDialog progressDialog;
	// 112 = stopped
	int currentMode = 112;
	/**
	 * Set by startView and written to preferences through its code in onPause. onBackPressedAction
	 * uses it to choose between returning to the albums and shutting down.
	 */
	Screen viewState = Screen.NONE;
	/**
	 * Many methods check albums for null or empty before reading it. markSavedAlbums and
	 * markCurrentTrack iterate their list without a null check, so the list must be set before
	 * they run.
	 */
	public List<Author> albums;
	public List<Track> tracks;
	/**
	 * The TrackStore built from preferences; its tracks are restored in onResume and saved in
	 * onPause.
	 */
	public TrackStore favorites;
	/**
	 * Enabled by playTrack and restoreDuration and disabled by pauseTrack. Each tick reaches
	 * onTick, which forwards it to the service.
	 */
	public PeriodicTicker progressTicker;
	TaskRunner taskRunner;

	/**
	 * Both views receive the same text from updateTimerText, and each is null-checked there.
	 * timerView is assigned when the TIMER dialog is inflated in showAlert.
	 */
	public TextView titleView;
	public GradientTextView timerView;
	/**
	 * Static so screens can read them through the class. All ten are loaded again from assets on
	 * every onResume and stay null until the first onResume.
	 */
	public static Typeface titleTypeface, bodyTypeface, boldTypeface,
			boldItalicTypeface, condensedBlackTypeface, italicTypeface,
			lightTypeface, orpheusTypeface, orpheusBoldTypeface,
			orpheusItalicTypeface;
	/**
	 * The value -1 makes the CATEGORY_INFO dialog hide its cover image; any other value is shown
	 * as a drawable resource id.
	 */
	public int albumCoverResId;
	AppPreferences preferences;
	private Biography currentArtist;

	private Author currentAlbum;
	/**
	 * Built once with this activity when the instance is created. bindMusicService and
	 * unbindMusicService pass the same object so that the unbind matches the earlier bind.
	 */
	private ServiceConnection serviceConnection = new ClassicMusicServiceConnection(
			this);
	/**
	 * Guards against binding twice and against unbinding when no bind was made.
	 */
	private boolean serviceBound = false;
	/**
	 * Replaced on each startView. Methods check instanceof MusicPlayerScreen before pushing
	 * playback updates, so those updates do nothing while the album grid is showing.
	 */
	AbstractHandler currentView;
	/**
	 * While this stays null, sendMessage drops every command without error.
	 */
	Messenger serviceMessenger = null;
	/**
	 * Assigned in onResume. saveStateToPreferences serialises it into the active-task preference
	 * and then clears it.
	 */
	private SubscriberRegistry subscriberRegistry;
	Track currentTrack;
	/**
	 * Position and length as reported in bundles, passed to the player screen's progress display.
	 */
	int currentPosition;
	private int maxLength;
	TaskHandle taskHandle;
	/**
	 * Passed to every AppPreferences.getInstance call in this class, so all reads and writes here
	 * go to the same named store.
	 */
	private static final String APP_NAME = "CLASSIC_MUSIC_FOR_MOMMIES";

	/**
	 * isFadeOut is copied into each timer-start command.
	 */
	public boolean isFadeOut = false;
	/**
	 * When true, onPause stores Screen.NONE, onTimerTick shows the timer dialog and
	 * onPlaybackFinished finishes the activity.
	 */
	public boolean finishOnStop = false;
	/**
	 * Set by sendStartTimer and cleared by onPlaybackFinished and onTimerStopped. Each change is
	 * pushed to the player screen's timer state.
	 */
	public boolean isTimerRunning = false;

	/**
	 * The value -1 means no album came from a notification intent. While it holds an id,
	 * onListReady does not open the album grid.
	 */
	protected int albumIdFromNotification = -1;

	/**
	 * Holds -1 unless onNewIntent received a "trackId" extra.
	 */
	protected int trackIdFromNotification = -1;

	/**
	 * Created in onCreate. onActivityResult offers results to it first, and onDestroy ends its
	 * session and disposes it.
	 */
	BillingManager billingManager;

	/**
	 * Passed as is to each AlbumGridScreen built in initAlbumsView.
	 */
	Inventory inventory;

	/**
	 * Reads the stored active-task JSON, shaped as {"mainJson":[{"albumID":n},...]}, and marks as
	 * selected each album whose id appears in it. This is the string that saveStateToPreferences
	 * writes with setActiveTasks. For example, stored albumIDs 3 and 5 leave only albums 3 and 5
	 * selected.
	 */
	public void markSavedAlbums() {

		String activeTasks = AppPreferences.getInstance(activityContext,
				APP_NAME).getActiveTasks();
		// Every flag is cleared before parsing, so with no stored string no album ends up
		// selected.
		for (Author album : albums) {
			album.setSelected(false);
		}

		if (activeTasks != null) {

			try {
				JSONArray mainJson = new JSONObject(activeTasks)
						.getJSONArray("mainJson");

				for (int i = 0; i < mainJson.length(); i++) {
					JSONObject task = mainJson.getJSONObject(i);
					// getInt throws on an entry without "albumID". The catch then ends the loop,
					// and albums marked by earlier entries stay selected.
					int albumID = task.getInt("albumID");
					for (Author album : albums) {
						// Only the first album with a matching id is marked; a second album with
						// the same id keeps its cleared flag.
						if (album.getId() == albumID) {
							album.setSelected(true);
							break;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: the registry is enabled and every album is deactivated before the registry is
	 * serialised into the active-task preference. The registry is cleared only after toJson, so
	 * the saved copy is taken first.
	 */
	void saveStateToPreferences() {
		subscriberRegistry.enableAll();
		if (albums != null)
			for (Author author : albums) {
				author.setActive(false);
			}

		preferences.setActiveTasks(subscriberRegistry.toJson());
		subscriberRegistry.clear();
		if (currentView instanceof AlbumGridScreen) {
			((AlbumGridScreen) currentView).showAllItems();
			((AlbumGridScreen) currentView).hideAllItems();
		}
	}

	/**
	 * Bundle keys must match the sender's spelling exactly, including "curentPosition". getInt
	 * returns 0 for a missing key, so a mismatch shows a zero position instead of failing.
	 */
	void restorePlaybackState(Bundle bundle) {
		this.currentPosition = bundle.getInt("curentPosition");
		this.maxLength = bundle.getInt("maxLength");

		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).updateProgress(currentPosition,
					maxLength);
		}
	}

	/**
	 * Chooses between refreshing the loaded data and seeding the database. Seeding is
	 * asynchronous: the queued DatabaseTask reports back through onListReady, which opens the
	 * album grid.
	 */
	void navigateTo(Screen screen) {

		// Logs the screen code saved in preferences by onPause, which helps when tracing a resumed
		// launch.
		Utils.logInfo(getClass(), "APP STATE " + preferences.getAppState());

		switch (screen) {

		case ALBUMS_SCREEN:

			// With albums loaded, currentView must already be an AlbumGridScreen, because the cast
			// below throws ClassCastException for any other view.
			if (albums != null && !albums.isEmpty()) {
				markSavedAlbums();
				((AlbumGridScreen) currentView).refresh();
			} else {
				Utils.logWarning(getClass(), "INIT VIEW ALBUMS");
				// GET_DB_OBJECT is the only action onListReady acts on, so this item's result
				// leads to startView(ALBUMS_SCREEN).
				DownloadItem item = new DownloadItem(database,
						DbAction.GET_DB_OBJECT);
				// The three seed fields carry author, biography and track JSON. Both copies in
				// this method must be kept identical.
				item.authorsJson = "{jAuthor:[{_id:2,name:\"Get mooving!\",free:\"0\"},{_id:3,name:\"Stay positive!\",free:\"0\"},{_id:4,name:\"Daydream & rest\",free:\"0\"},{_id:5,name:\"Stay active!\",free:\"0\"},{_id:6,name:\"Keep breathing!\",free:\"0\"},{_id:1,name:\"Sleep & relax\",free:\"1\"}]}";
				item.biographiesJson = "{jBiographie:[{_id:1,author_id:1,short_description:\"Relaxation can help calm your mind and relax your muscles.\"},{_id:2,author_id:2,short_description:\"Try to keep active every day for as long as you feel comfortable!\"},{_id:3,author_id:3,short_description:\"Focus on positive things to make this pregnancy a healthy one.\"},{_id:4,author_id:4,short_description:\"Sleeping is very important as it affects on your pregnancy and delivery.\"},{_id:5,author_id:5,short_description:\"Exercise does wonders during pregnancy!\"},{_id:6,author_id:6,short_description:\"It is great for working your muscles without too much impact on your joints.\"}]}";
				item.tracksJson = "{jTrack:[{_id:1,author_id:5,track_name:\"01.Mozart - Champagne Aria from Don Giovanni\",lenght:\"1:13\"},{_id:2,author_id:5,track_name:\"02.Mozart - Rondo Alla Turca\",lenght:\"02:51\"},{_id:3,author_id:5,track_name:\"03.Mozart - Die Leyerer, K. 611\",lenght:\"01:57\"},{_id:4,author_id:5,track_name:\"04.Mozart - ''La Bataille'', K. 535\",lenght:\"01:25\"},{_id:5,author_id:5,track_name:\"05.Mozart - Symphony No. 40, (First Movement), K. 550\",lenght:\"04:24\"},{_id:6,author_id:5,track_name:\"06.Mozart - March No. 1, K. 335\",lenght:\"01:55\"},{_id:7,author_id:5,track_name:\"07.Mozart - German Dance No. 4, K. 602\",lenght:\"01:15\"},{_id:8,author_id:5,track_name:\"08.Mozart - Cotillon, Allegro, Divertimento in B Flat, K. 15gg\",lenght:\"02:00\"},{_id:9,author_id:5,track_name:\"09.Mozart - German Dance No. 2, K. 605\",lenght:\"02:20\"},{_id:10,author_id:5,track_name:\"10.Mozart - Papageno''s Song from the Magic Flute, K. 620\",lenght:\"02:09\"},{_id:11,author_id:5,track_name:\"11.Mozart - Menuetto, Serenade in D, K. 250\",lenght:\"06:40\"},{_id:12,author_id:5,track_name:\"12.Mozart - Menuetto, Divertimento Serenade, K. 205\",lenght:\"02:52\"},{_id:13,author_id:5,track_name:\"13.Mozart - Menuetto, Divertimento in B Flat, K. 287\",lenght:\"04:12\"},{_id:14,author_id:1,track_name:\"01.Mozart - Don Giovanni, K. 527 Deh! Vienialla Finestra\",lenght:\"01:55\"},{_id:15,author_id:1,track_name:\"02.Mozart - Piano Sonata No. 11 in a Major, K. 331 Andante Grandioso\",lenght:\"01:35\"},{_id:16,author_id:1,track_name:\"03.Mozart - String Quartet No. 10 in C Major, K. 170 Adagio\",lenght:\"05:27\"},{_id:17,author_id:1,track_name:\"04.Mozart - Symphony No. 11 in D Major, K. 84 Andante\",lenght:\"02:36\"},{_id:18,author_id:1,track_name:\"05.Mozart - Divertimento in D Major, K. 131 Adagio\",lenght:\"06:10\"},{_id:19,author_id:1,track_name:\"06.Mozart - Oboe Quartet in E Flat Major, K. 407 Andante\",lenght:\"07:26\"},{_id:20,author_id:1,track_name:\"07.Mozart - String Quartet in B Flat Major, K. 174 Adagio\",lenght:\"08:20\"},{_id:21,author_id:1,track_name:\"08.Mozart - Divertimento in B Flat Major, K. 287 Adagio\",lenght:\"08:37\"},{_id:22,author_id:1,track_name:\"09.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"05:56\"},{_id:23,author_id:2,track_name:\"01.Mozart - Don Giovanni, K 527 Finale\",lenght:\"05:56\"},{_id:24,author_id:2,track_name:\"02.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"06:44\"},{_id:25,author_id:2,track_name:\"03.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"03:08\"},{_id:26,author_id:2,track_name:\"04.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"03:18\"},{_id:27,author_id:2,track_name:\"05.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"09:27\"},{_id:28,author_id:2,track_name:\"06.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"04:06\"},{_id:29,author_id:2,track_name:\"07.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"04:28\"},{_id:30,author_id:2,track_name:\"08.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"02:54\"},{_id:31,author_id:2,track_name:\"09.Divertimento in B Flat Major, K 287- Menuetto\",lenght:\"04:10\"},{_id:32,author_id:2,track_name:\"10.Mozart - Piano Sonata in a Major, K 331- Rondo A la Turk\",lenght:\"03:22\"},{_id:33,author_id:2,track_name:\"11.Mozart - String Quartet in B Flat Major, K 159- Rondo Allegro Grazioso\",lenght:\"02:39\"},{_id:34,author_id:3,track_name:\"01.Mozart - ''Rondo'' from Eine Kleine Nachtmusik, K. 525\",lenght:\"03:36\"},{_id:35,author_id:3,track_name:\"02.Mozart - Allegro Moderato, Violin Concerto No. 2, K. 211\",lenght:\"09:14\"},{_id:36,author_id:3,track_name:\"03.Mozart - Variations, Sinfonia, K. 297b\",lenght:\"08:57\"},{_id:37,author_id:3,track_name:\"04.Mozart - Andante, Symphony No. 17, K. 129\",lenght:\"04:05\"},{_id:38,author_id:3,track_name:\"05.Mozart - Andantino, Symphony No. 24, K. 182\",lenght:\"02:50\"},{_id:39,author_id:3,track_name:\"06.Mozart - 5 Variations on Twinkle, Twinkle Little Star, K. 265\",lenght:\"05:58\"},{_id:40,author_id:3,track_name:\"07.Mozart - Allegro Aperto, Violin Concerto No. 5, K. 219\",lenght:\"10:34\"},{_id:41,author_id:3,track_name:\"08.Mozart - Andante, Symphony No. 15, K. 124\",lenght:\"04:41\"},{_id:42,author_id:4,track_name:\"01.Mozart - Voi Che Sapete from the Marriage of Figaromovement, Andantino\",lenght:\"03:10\"},{_id:43,author_id:4,track_name:\"02.Mozart - Andante, Cassation, K. 63\",lenght:\"03:28\"},{_id:44,author_id:4,track_name:\"03.Mozart - Andante, Symphony No. 6, K. 43\",lenght:\"04:02\"},{_id:45,author_id:4,track_name:\"04.Mozart - Andantino Grazioso, Symphony No. 18, K. 130\",lenght:\"05:50\"},{_id:46,author_id:4,track_name:\"05.Mozart - Adagio, Gran Partita, Serenade No. 10, K. 361\",lenght:\"05:58\"},{_id:47,author_id:4,track_name:\"06.Mozart - Concertante, Serenade No. 9, K\",lenght:\"08:36\"},{_id:48,author_id:4,track_name:\"07.Mozart - Andante Ma Adagio, Bassoon Concerto, K. 191\",lenght:\"06:36\"},{_id:49,author_id:4,track_name:\"08.Mozart - Adagio, Divertimento, K. 287\",lenght:\"08:33\"},{_id:50,author_id:6,track_name:\"01.Mozart - La Ci Darem la Mano from Don Giovanni, K.527\",lenght:\"02:52\"},{_id:51,author_id:6,track_name:\"02.Mozart - Andante, II, From the Divertimento in G Minor, K.158\",lenght:\"03:20\"},{_id:52,author_id:6,track_name:\"03.Mozart - Adagio, II, From the String Quartet No. 12 in B Flat Major, K.172\",lenght:\"04:42\"},{_id:53,author_id:6,track_name:\"04.Mozart - Andante, VI, From the Serenade, K.203\",lenght:\"05:26\"},{_id:54,author_id:6,track_name:\"05.Mozart - Andante, II, From the Divertimento in D Major, K.136\",lenght:\"05:58\"},{_id:55,author_id:6,track_name:\"06.Mozart - Adagio, V, From the Divertimento in D Major, K.100\",lenght:\"05:49\"},{_id:56,author_id:6,track_name:\"06.Mozart - March No. 1, K. 335\",lenght:\"01:55\"},{_id:57,author_id:6,track_name:\"07.Mozart - Andante, II, From the Divertimento, II, From the Cassation in D Major\",lenght:\"02:42\"},{_id:58,author_id:6,track_name:\"08.Mozart - Andante, II, From the Divertimento in B Flat Major, K.137\",lenght:\"05:34\"},{_id:59,author_id:6,track_name:\"09.Mozart - Largo-Allegro, I, From the Divertimento in D Major, K.205\",lenght:\"05:01\"},{_id:60,author_id:7,track_name:\"01.Mozart - Rondo in C Major, K. 617, K.527\",lenght:\"06:54\"},{_id:61,author_id:7,track_name:\"02.Mozart - Sinfonie in D The Peasant''s Wedding 5. Finale Molot Allegro\",lenght:\"03:21\"},{_id:62,author_id:7,track_name:\"03.Mozart - Variations on Ah Vous Dirai-Je, Maman, K. 265\",lenght:\"03:05\"},{_id:63,author_id:7,track_name:\"04.Mozart - Lodron Night Music, K. 247 9. Allegro Assai\",lenght:\"03:34\"},{_id:64,author_id:7,track_name:\"05.Mozart - Serenade No. 10 in B Major Gran Partita, K. 361 Theme With\",lenght:\"10:52\"},{_id:65,author_id:7,track_name:\"06.Mozart - Serenade No. 10 in B Major Gran Partita, K. 361 Romance and Adagio\",lenght:\"03:18\"},{_id:66,author_id:7,track_name:\"07.Mozart - Serenade No. 3 in D Major, K. 185 2. Andante\",lenght:\"07:50\"},{_id:67,author_id:7,track_name:\"08.Mozart - Serenade No. 3 in D Major, K. 185 5. Andante Grazioso\",lenght:\"06:02\"},{_id:68,author_id:7,track_name:\"09.Mozart - Serenade No. 4 in D Major, K. 203 2. Andante\",lenght:\"05:41\"},{_id:69,author_id:7,track_name:\"10.Mozart - Divertimento in D Major, K. 205 3. Adagio\",lenght:\"04:04\"}]}";
				// taskRunner is assigned only in onResume, so this branch needs onResume to have
				// run first.
				taskRunner.addTask(new QueuedTask(new DatabaseTask(this),
						item));
			}
			break;

		case PLAYER_SCREEN:
			// With no albums, the app falls back to the album grid. With albums but no tracks, the
			// player view is rebuilt. When both are loaded, nothing happens.
			if (albums == null || albums.isEmpty()) {
				startView(Screen.ALBUMS_SCREEN, true);
			} else if (tracks == null || tracks.isEmpty()) {
				startView(Screen.PLAYER_SCREEN, true);
			}
			break;

		// Any other screen, such as NONE on a fresh start, seeds the database without checking
		// whether albums are already loaded.
		default:
			DownloadItem item = new DownloadItem(database,
					DbAction.GET_DB_OBJECT);
			item.authorsJson = "{jAuthor:[{_id:2,name:\"Get mooving!\",free:\"0\"},{_id:3,name:\"Stay positive!\",free:\"0\"},{_id:4,name:\"Daydream & rest\",free:\"0\"},{_id:5,name:\"Stay active!\",free:\"0\"},{_id:6,name:\"Keep breathing!\",free:\"0\"},{_id:1,name:\"Sleep & relax\",free:\"1\"}]}";
			item.biographiesJson = "{jBiographie:[{_id:1,author_id:1,short_description:\"Relaxation can help calm your mind and relax your muscles.\"},{_id:2,author_id:2,short_description:\"Try to keep active every day for as long as you feel comfortable!\"},{_id:3,author_id:3,short_description:\"Focus on positive things to make this pregnancy a healthy one.\"},{_id:4,author_id:4,short_description:\"Sleeping is very important as it affects on your pregnancy and delivery.\"},{_id:5,author_id:5,short_description:\"Exercise does wonders during pregnancy!\"},{_id:6,author_id:6,short_description:\"It is great for working your muscles without too much impact on your joints.\"}]}";
			item.tracksJson = "{jTrack:[{_id:1,author_id:5,track_name:\"01.Mozart - Champagne Aria from Don Giovanni\",lenght:\"1:13\"},{_id:2,author_id:5,track_name:\"02.Mozart - Rondo Alla Turca\",lenght:\"02:51\"},{_id:3,author_id:5,track_name:\"03.Mozart - Die Leyerer, K. 611\",lenght:\"01:57\"},{_id:4,author_id:5,track_name:\"04.Mozart - ''La Bataille'', K. 535\",lenght:\"01:25\"},{_id:5,author_id:5,track_name:\"05.Mozart - Symphony No. 40, (First Movement), K. 550\",lenght:\"04:24\"},{_id:6,author_id:5,track_name:\"06.Mozart - March No. 1, K. 335\",lenght:\"01:55\"},{_id:7,author_id:5,track_name:\"07.Mozart - German Dance No. 4, K. 602\",lenght:\"01:15\"},{_id:8,author_id:5,track_name:\"08.Mozart - Cotillon, Allegro, Divertimento in B Flat, K. 15gg\",lenght:\"02:00\"},{_id:9,author_id:5,track_name:\"09.Mozart - German Dance No. 2, K. 605\",lenght:\"02:20\"},{_id:10,author_id:5,track_name:\"10.Mozart - Papageno''s Song from the Magic Flute, K. 620\",lenght:\"02:09\"},{_id:11,author_id:5,track_name:\"11.Mozart - Menuetto, Serenade in D, K. 250\",lenght:\"06:40\"},{_id:12,author_id:5,track_name:\"12.Mozart - Menuetto, Divertimento Serenade, K. 205\",lenght:\"02:52\"},{_id:13,author_id:5,track_name:\"13.Mozart - Menuetto, Divertimento in B Flat, K. 287\",lenght:\"04:12\"},{_id:14,author_id:1,track_name:\"01.Mozart - Don Giovanni, K. 527 Deh! Vienialla Finestra\",lenght:\"01:55\"},{_id:15,author_id:1,track_name:\"02.Mozart - Piano Sonata No. 11 in a Major, K. 331 Andante Grandioso\",lenght:\"01:35\"},{_id:16,author_id:1,track_name:\"03.Mozart - String Quartet No. 10 in C Major, K. 170 Adagio\",lenght:\"05:27\"},{_id:17,author_id:1,track_name:\"04.Mozart - Symphony No. 11 in D Major, K. 84 Andante\",lenght:\"02:36\"},{_id:18,author_id:1,track_name:\"05.Mozart - Divertimento in D Major, K. 131 Adagio\",lenght:\"06:10\"},{_id:19,author_id:1,track_name:\"06.Mozart - Oboe Quartet in E Flat Major, K. 407 Andante\",lenght:\"07:26\"},{_id:20,author_id:1,track_name:\"07.Mozart - String Quartet in B Flat Major, K. 174 Adagio\",lenght:\"08:20\"},{_id:21,author_id:1,track_name:\"08.Mozart - Divertimento in B Flat Major, K. 287 Adagio\",lenght:\"08:37\"},{_id:22,author_id:1,track_name:\"09.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"05:56\"},{_id:23,author_id:2,track_name:\"01.Mozart - Don Giovanni, K 527 Finale\",lenght:\"05:56\"},{_id:24,author_id:2,track_name:\"02.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"06:44\"},{_id:25,author_id:2,track_name:\"03.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"03:08\"},{_id:26,author_id:2,track_name:\"04.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"03:18\"},{_id:27,author_id:2,track_name:\"05.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"09:27\"},{_id:28,author_id:2,track_name:\"06.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"04:06\"},{_id:29,author_id:2,track_name:\"07.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"04:28\"},{_id:30,author_id:2,track_name:\"08.Mozart - Clarinet Quintet in a Major, K. 581 Larghetto\",lenght:\"02:54\"},{_id:31,author_id:2,track_name:\"09.Divertimento in B Flat Major, K 287- Menuetto\",lenght:\"04:10\"},{_id:32,author_id:2,track_name:\"10.Mozart - Piano Sonata in a Major, K 331- Rondo A la Turk\",lenght:\"03:22\"},{_id:33,author_id:2,track_name:\"11.Mozart - String Quartet in B Flat Major, K 159- Rondo Allegro Grazioso\",lenght:\"02:39\"},{_id:34,author_id:3,track_name:\"01.Mozart - ''Rondo'' from Eine Kleine Nachtmusik, K. 525\",lenght:\"03:36\"},{_id:35,author_id:3,track_name:\"02.Mozart - Allegro Moderato, Violin Concerto No. 2, K. 211\",lenght:\"09:14\"},{_id:36,author_id:3,track_name:\"03.Mozart - Variations, Sinfonia, K. 297b\",lenght:\"08:57\"},{_id:37,author_id:3,track_name:\"04.Mozart - Andante, Symphony No. 17, K. 129\",lenght:\"04:05\"},{_id:38,author_id:3,track_name:\"05.Mozart - Andantino, Symphony No. 24, K. 182\",lenght:\"02:50\"},{_id:39,author_id:3,track_name:\"06.Mozart - 5 Variations on Twinkle, Twinkle Little Star, K. 265\",lenght:\"05:58\"},{_id:40,author_id:3,track_name:\"07.Mozart - Allegro Aperto, Violin Concerto No. 5, K. 219\",lenght:\"10:34\"},{_id:41,author_id:3,track_name:\"08.Mozart - Andante, Symphony No. 15, K. 124\",lenght:\"04:41\"},{_id:42,author_id:4,track_name:\"01.Mozart - Voi Che Sapete from the Marriage of Figaromovement, Andantino\",lenght:\"03:10\"},{_id:43,author_id:4,track_name:\"02.Mozart - Andante, Cassation, K. 63\",lenght:\"03:28\"},{_id:44,author_id:4,track_name:\"03.Mozart - Andante, Symphony No. 6, K. 43\",lenght:\"04:02\"},{_id:45,author_id:4,track_name:\"04.Mozart - Andantino Grazioso, Symphony No. 18, K. 130\",lenght:\"05:50\"},{_id:46,author_id:4,track_name:\"05.Mozart - Adagio, Gran Partita, Serenade No. 10, K. 361\",lenght:\"05:58\"},{_id:47,author_id:4,track_name:\"06.Mozart - Concertante, Serenade No. 9, K\",lenght:\"08:36\"},{_id:48,author_id:4,track_name:\"07.Mozart - Andante Ma Adagio, Bassoon Concerto, K. 191\",lenght:\"06:36\"},{_id:49,author_id:4,track_name:\"08.Mozart - Adagio, Divertimento, K. 287\",lenght:\"08:33\"},{_id:50,author_id:6,track_name:\"01.Mozart - La Ci Darem la Mano from Don Giovanni, K.527\",lenght:\"02:52\"},{_id:51,author_id:6,track_name:\"02.Mozart - Andante, II, From the Divertimento in G Minor, K.158\",lenght:\"03:20\"},{_id:52,author_id:6,track_name:\"03.Mozart - Adagio, II, From the String Quartet No. 12 in B Flat Major, K.172\",lenght:\"04:42\"},{_id:53,author_id:6,track_name:\"04.Mozart - Andante, VI, From the Serenade, K.203\",lenght:\"05:26\"},{_id:54,author_id:6,track_name:\"05.Mozart - Andante, II, From the Divertimento in D Major, K.136\",lenght:\"05:58\"},{_id:55,author_id:6,track_name:\"06.Mozart - Adagio, V, From the Divertimento in D Major, K.100\",lenght:\"05:49\"},{_id:56,author_id:6,track_name:\"06.Mozart - March No. 1, K. 335\",lenght:\"01:55\"},{_id:57,author_id:6,track_name:\"07.Mozart - Andante, II, From the Divertimento, II, From the Cassation in D Major\",lenght:\"02:42\"},{_id:58,author_id:6,track_name:\"08.Mozart - Andante, II, From the Divertimento in B Flat Major, K.137\",lenght:\"05:34\"},{_id:59,author_id:6,track_name:\"09.Mozart - Largo-Allegro, I, From the Divertimento in D Major, K.205\",lenght:\"05:01\"},{_id:60,author_id:7,track_name:\"01.Mozart - Rondo in C Major, K. 617, K.527\",lenght:\"06:54\"},{_id:61,author_id:7,track_name:\"02.Mozart - Sinfonie in D The Peasant''s Wedding 5. Finale Molot Allegro\",lenght:\"03:21\"},{_id:62,author_id:7,track_name:\"03.Mozart - Variations on Ah Vous Dirai-Je, Maman, K. 265\",lenght:\"03:05\"},{_id:63,author_id:7,track_name:\"04.Mozart - Lodron Night Music, K. 247 9. Allegro Assai\",lenght:\"03:34\"},{_id:64,author_id:7,track_name:\"05.Mozart - Serenade No. 10 in B Major Gran Partita, K. 361 Theme With\",lenght:\"10:52\"},{_id:65,author_id:7,track_name:\"06.Mozart - Serenade No. 10 in B Major Gran Partita, K. 361 Romance and Adagio\",lenght:\"03:18\"},{_id:66,author_id:7,track_name:\"07.Mozart - Serenade No. 3 in D Major, K. 185 2. Andante\",lenght:\"07:50\"},{_id:67,author_id:7,track_name:\"08.Mozart - Serenade No. 3 in D Major, K. 185 5. Andante Grazioso\",lenght:\"06:02\"},{_id:68,author_id:7,track_name:\"09.Mozart - Serenade No. 4 in D Major, K. 203 2. Andante\",lenght:\"05:41\"},{_id:69,author_id:7,track_name:\"10.Mozart - Divertimento in D Major, K. 205 3. Adagio\",lenght:\"04:04\"}]}";
			taskRunner.addTask(new QueuedTask(new DatabaseTask(this),
					item));
			break;
		}
	}

	/**
	 * Stores the mode before refreshing the buttons, because updatePlayerButtons reads the mode it
	 * is given.
	 */
	void setCurrentMode(int mode) {
		currentMode = mode;
		updatePlayerButtons(currentMode);
	}

	/**
	 * The ticker is started and enabled even when the player screen is not the current view; only
	 * the duration display depends on the view.
	 */
	void restoreDuration(Bundle bundle) {
		this.maxLength = bundle.getInt("maxLength");
		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setDuration(maxLength);
		}

		progressTicker.startTicking();
		progressTicker.setEnabled(true);
	}

	/**
	 * Mode codes not listed in the switch leave the play button as it is.
	 */
	private void updatePlayerButtons(int currentMode) {

		if (currentView instanceof MusicPlayerScreen) {
			switch (currentMode) {
			// 115 = playing, 111 = next track
			case 111:
			case 115:
				((MusicPlayerScreen) currentView).setPlaying(true);
				break;
			// 112 = stopped, 113 = paused
			case 112:
			case 113:
				((MusicPlayerScreen) currentView).setPlaying(false);
				break;

			}
		}
	}

	/**
	 * Builds cacheFolder/authorId/authorId/trackId.m4a; for example, author 5 and track 12 give
	 * <cache>/5/5/12.m4a. Callers must handle the IOException declared for the cache-folder
	 * lookup.
	 */
	final String getTrackFilePath(Track track) throws IOException {
		return Utils.getCacheFolder(activityContext) + File.separator
				+ track.getAuthorId() + File.separator + track.getAuthorId()
				+ File.separator + track.getId() + ".m4a";
	}

	/**
	 * Sends command 116 with the track attached. Like every command, it is dropped when no service
	 * messenger is set.
	 */
	private void sendShowNotification(Track track) {
		TaskArgs args = new TaskArgs(116);
		args.setTrack(track);
		sendMessage(args);
	}

	/**
	 * Sends command 119 with the track. onPause and onPlaybackFinished pair this with
	 * sendShowNotification depending on the mode.
	 */
	private void sendCancelNotification(Track track) {
		TaskArgs args = new TaskArgs(119);
		args.setTrack(track);
		sendMessage(args);
	}

	/**
	 * This layout stays up until startView builds a screen.
	 */
	private void showSplashScreen() {
		setContentView(R.layout.splash);
	}

	/**
	 * Stores every album's toJson output as one JSON array in the amSent preference, which
	 * restoreAlbumStatistics reads back. With no albums, the previously stored value is left
	 * untouched.
	 */
	private void saveAlbumStatistics() {

		if (albums != null && !albums.isEmpty()) {

			try {
				JSONArray array = new JSONArray();
				for (Author album : albums) {
					array.put(album.toJson());
				}
				// The write happens only after all albums serialise, so a JSONException leaves the
				// stored value unchanged.
				preferences.setAmSent(array.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The billing manager sees every result first; only results it does not handle reach the
	 * Activity's default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billingManager.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else
			Utils.logDebug(getClass(), "onActivityResult handled by IABUtil.");
	}

	/**
	 * Initialises the shared state that other callbacks use: context, screen size, preferences,
	 * database and ticker. Analytics events and the splash screen come next, and billing setup
	 * runs last, reporting asynchronously to BillingSetupListener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils.TAG and Utils.debug are static, so these settings apply to every Utils log call in
		// the process.
		Utils.TAG = "CM4M";
		Utils.debug = false;
		activityContext = this;
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		preferences = AppPreferences.getInstance(activityContext, APP_NAME);
		database = DatabaseHelper.getInstance(this);
		progressTicker = PeriodicTicker.getInstance(this);

		EasyTracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.send(MapBuilder
				.createEvent("Devices", "Resolutions",
						new StringBuilder().append(screenWidth).append("x")
								.append(screenHeight).toString(), null).build());
		easyTracker.send(MapBuilder.createEvent("Devices", "Models",
				Build.MODEL, null).build());
		easyTracker.send(MapBuilder.createEvent("Devices", "Brands",
				Build.BRAND, null).build());

		showSplashScreen();

		billingManager = BillingManager.getInstance(activityContext,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingManager.setup(new BillingSetupListener(this));
	}

	/**
	 * Closes only the tracked custom dialog, and only when it is showing, so calling it with no
	 * dialog does nothing.
	 */
	final void dismissDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
	}

	/**
	 * The service is unbound before anything else, and the saved screen becomes NONE, so the next
	 * launch does not restore a screen from this run.
	 */
	@Override
	protected void onDestroy() {
		unbindMusicService();
		preferences.setAppState(Screen.NONE.code);
		if (billingManager != null) {
			billingManager.endSession();
			billingManager.dispose();
		}
		super.onDestroy();
	}

	/**
	 * Only the back key is consumed and routed to onBackPressedAction. Other keys return false and
	 * are not passed to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressedAction();
			handled = true;
		}
		return handled;
	}

	/**
	 * The reverse of saveAlbumStatistics: each stored entry's "_id" selects an album, and its
	 * "statistics" boolean is copied onto it. Nothing happens when nothing is stored or albums is
	 * empty. A malformed entry stops the loop, but values applied before it stay.
	 */
	public void restoreAlbumStatistics() {
		String amSent = preferences.getAmSent();
		try {
			if (amSent != null && albums != null && !albums.isEmpty()) {
				JSONArray array = new JSONArray(amSent);
				for (int i = 0; i < array.length(); i++) {
					JSONObject statisticsJson = array.getJSONObject(i);
					int albumId = statisticsJson.getInt("_id");
					for (Author album : albums) {
						if (album.getId() == albumId) {
							album.setStatistics(statisticsJson.getBoolean("statistics"));
							break;
						}
					}
				}

			}
		} catch (JSONException e) {
			// malformed statistics are ignored
		}
	}

	/**
	 * Extras default to -1. An intent without extras keeps the previously stored ids, so an old
	 * notification album can open the player again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			Utils.logWarning(
					getClass(),
					"HAS EXTRAS..hasArtist "
							+ intent.getExtras().containsKey("artistId")
							+ " ,,,hasTrack "
							+ intent.getExtras().containsKey("trackId"));

			albumIdFromNotification = intent.getExtras().getInt("artistId", -1);
			trackIdFromNotification = intent.getExtras().getInt("trackId", -1);

		}

		Utils.logWarning(
				getClass(),
				"size "
						+ ((albums != null) ? albums.size() : 0)
						+ " albumIDFromNot " + albumIdFromNotification);

		if (albums != null && !albums.isEmpty() && albumIdFromNotification != -1) {
			// There is no break, so the last album with a matching id wins. When none matches,
			// currentAlbum keeps its old value and the player screen still opens.
			for (Author author : albums) {
				if (author.getId() == albumIdFromNotification) {
					this.currentAlbum = author;
				}
			}
			startView(Screen.PLAYER_SCREEN, true);
		}
	}

	/**
	 * Shows the message as a short toast on this activity.
	 */
	public void onStatusMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The finished callback is accepted without any action.
	 */
	@Override
	public void onFinished() {
	}

	/**
	 * The notification command depends on the mode: 115 (playing) or 111 (next track) sends the
	 * show command, and every other mode sends the cancel command. Then the screen state, album
	 * statistics, tracks and active tasks are saved before super.onPause.
	 */
	@Override
	protected void onPause() {
		Utils.logInfo(getClass(), "onPause " + viewState);

		if (currentMode == 115
				|| currentMode == 111) {
			sendShowNotification(currentTrack);
		} else {
			sendCancelNotification(currentTrack);
		}

		// With finishOnStop, NONE is stored, so the next start does not reopen the current screen.
		if (finishOnStop) {
			preferences.setAppState(Screen.NONE.code);
		} else
			preferences.setAppState(viewState.code);
		saveAlbumStatistics();

		TrackStore.getInstance(preferences).saveTracks();
		hideProgressDialog();
		// Runs last among the saves because it clears the subscriber registry after writing it.
		saveStateToPreferences();
		super.onPause();
	}

	/**
	 * Reloads the singletons and all ten typefaces on every resume. taskRunner is assigned only
	 * here, and navigateTo and onBackPressedAction depend on it; ensureStarted is called on each
	 * resume.
	 */
	@Override
	protected void onResume() {

		Utils.logWarning(getClass(), "onResume");
		database = DatabaseHelper.getInstance(this);
		preferences = AppPreferences.getInstance(activityContext, APP_NAME);
		titleTypeface = Typeface.createFromAsset(activityContext.getAssets(),
				"fonts/agfutcb.TTF");
		bodyTypeface = Typeface.createFromAsset(activityContext.getAssets(),
				"fonts/HelveticaNeue.ttf");
		boldTypeface = Typeface.createFromAsset(activityContext.getAssets(),
				"fonts/HelveticaNeueBold.ttf");
		boldItalicTypeface = Typeface.createFromAsset(
				activityContext.getAssets(), "fonts/HelveticaNeueBoldItalic.ttf");
		condensedBlackTypeface = Typeface.createFromAsset(
				activityContext.getAssets(), "fonts/HelveticaNeueCondensedBlack.ttf");
		italicTypeface = Typeface.createFromAsset(activityContext.getAssets(),
				"fonts/HelveticaNeueItalic.ttf");
		lightTypeface = Typeface.createFromAsset(activityContext.getAssets(),
				"fonts/HelveticaNeueLight.ttf");
		orpheusTypeface = Typeface.createFromAsset(activityContext.getAssets(),
				"fonts/Orpheus.otf");
		orpheusBoldTypeface = Typeface.createFromAsset(
				activityContext.getAssets(), "fonts/Orpheus Bold.otf");
		orpheusItalicTypeface = Typeface.createFromAsset(
				activityContext.getAssets(), "fonts/Orpheus Italic.otf");

		subscriberRegistry = SubscriberRegistry.getInstance();

		favorites = TrackStore.getInstance(preferences);
		favorites.restoreTracks();

		taskRunner = TaskRunner.getInstance();
		taskRunner.ensureStarted();
		super.onResume();
	}

	/**
	 * From the player, a wait dialog is shown while AlbumsLoadTask runs. From any other screen,
	 * the task runner is shut down first and ShutdownTask runs behind the same wait dialog.
	 */
	public void onBackPressedAction() {
		if (viewState == Screen.PLAYER_SCREEN) {
			showProgressDialog(LoadStep.WAIT);
			new AlbumsLoadTask(this).execute();
		} else {
			taskRunner.shutdown();
			showProgressDialog(LoadStep.WAIT);
			new ShutdownTask(this).execute();
		}
	}

	/**
	 * Analytics activityStart and activityStop are paired with onStart and onStop so that the
	 * tracker sees each visible session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Sends command 114 carrying the seek value.
	 */
	public void sendSeek(int seekValue) {
		TaskArgs args = new TaskArgs();
		args.setTaskId(114);
		args.setSeekValue(seekValue);
		sendMessage(args);
	}

	/**
	 * Minutes are millis / 60000 and seconds are millis / 1000 % 60. For example, 125000 gives 2
	 * and 5, shown as "02:05". The player screen gets the raw millis instead.
	 */
	public void updateTimerText(long millis) {
		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setTimerFromMillis(millis);
		}

		// The same text goes to both the title and the timer dialog; either may be absent. Minutes
		// run past 59 (up to the 99 the "+" button allows), as Utils.parseMinutes reads them back.
		String text = String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
		if (titleView != null)
			titleView.setText(text);
		if (timerView != null)
			timerView.setText(text);
	}

	/**
	 * Sends command 123 with the start, interval and fade-out values.
	 */
	public void sendStartTimer(long timerStart, long timerInterval) {
		TaskArgs args = new TaskArgs();
		args.setTaskId(123);
		args.setTimerInterval(timerInterval);
		args.setTimerStart(timerStart);
		// The fade-out flag mirrors isFadeOut at the moment of sending.
		args.setFadeOut(Boolean.valueOf(isFadeOut));
		sendMessage(args);
		isTimerRunning = true;
		// isTimerRunning here drives the timer state on the player screen and is set right after the
		// command goes out.
		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setTimerState(isTimerRunning);
		}

	}

	/**
	 * viewState is stored before the view is built. Screens other than ALBUMS_SCREEN and
	 * PLAYER_SCREEN only change viewState and leave currentView as it is.
	 */
	public void startView(Screen screen, boolean playerScreenNotActive) {

		Utils.logInfo(getClass(), "startView " + screen);
		this.viewState = screen;
		switch (this.viewState) {
		case ALBUMS_SCREEN:
			initAlbumsView(playerScreenNotActive);
			break;
		case PLAYER_SCREEN:
			initPlayerView(playerScreenNotActive);
			break;
		}
	}

	/**
	 * Closes the tracked dialog first. The ERROR, IN_APP_DETECTED and CAN_NOT_CONNECT_IAB codes
	 * show an AlertDialog and return early without tracking it. TIMER and CATEGORY_INFO inflate a
	 * layout into a new tracked Dialog.
	 */
	public void showAlert(StatusCode code, ContentValues item) {

		this.dismissDialog();
		View view = null;
		if (activityContext != null && !activityContext.isFinishing()) {
			LayoutInflater inflater = (LayoutInflater) activityContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (code) {

			// item must be non-null here because its "error" string becomes the message.
			case ERROR:
				new AlertDialog.Builder(activityContext)
						.setMessage(item.getAsString("error"))
						.setNeutralButton("Close", new DismissDialogListener(this))
						.show();
				return;
			// Not cancelable, so only the Close button dismisses it.
			case IN_APP_DETECTED:
				new AlertDialog.Builder(activityContext)
						.setMessage(item.getAsString("error"))
						.setNeutralButton("Close", new DismissDialogListener(this))
						.setCancelable(false).show();
				return;
			case CAN_NOT_CONNECT_IAB:
				new AlertDialog.Builder(activityContext)
						.setMessage("Can't connect to Google In App Service")
						.setNeutralButton("Close", new CancelDialogListener(this))
						.setCancelable(false).show();
				return;
			// item is not read, so onTimerTick can pass null. Assigning timerView makes later
			// updateTimerText calls write into this dialog.
			case TIMER:
				view = inflater.inflate(R.layout.custom_timer_dialog, null);
				LinearLayout mainLayout = (LinearLayout) view
						.findViewById(R.id.mainLayout);
				LinearLayout dataLayout = (LinearLayout) mainLayout
						.findViewById(R.id.dataLayout);
				LinearLayout btnLayout = (LinearLayout) dataLayout
						.findViewById(R.id.catDescLayout);
				timerView = (GradientTextView) btnLayout
						.findViewById(R.id.tvtime);
				timerView.setTypeface(ClassicMusicActivity.orpheusTypeface);
				GradientTextView tvTimerTimer = (GradientTextView) btnLayout
						.findViewById(R.id.tvTimerTimer);
				tvTimerTimer.setTypeface(ClassicMusicActivity.bodyTypeface);

				CustomButton btnDialog = (CustomButton) btnLayout
						.findViewById(R.id.btnDialog);
				btnDialog.font = ClassicMusicActivity.boldTypeface;
				btnDialog.setOnClickListener(new ResetClickListener(this));
				break;

			// Reads "name" and "short_description" from item, so item must be non-null and should
			// carry both keys.
			case CATEGORY_INFO:
				view = inflater.inflate(R.layout.custom_dialog, null);
				mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
				dataLayout = (LinearLayout) mainLayout
						.findViewById(R.id.dataLayout);
				LinearLayout catNameFrame = (LinearLayout) dataLayout
						.findViewById(R.id.catNameFrame);
				GradientTextView tvCatName = (GradientTextView) catNameFrame
						.findViewById(R.id.tvCatName);
				tvCatName.setTypeface(ClassicMusicActivity.orpheusTypeface);
				tvCatName.setText(item.getAsString("name"));

				btnLayout = (LinearLayout) dataLayout
						.findViewById(R.id.catDescLayout);
				TextView tvDescrip = (TextView) btnLayout
						.findViewById(R.id.tvDescrip);
				tvDescrip.setTypeface(ClassicMusicActivity.bodyTypeface);
				tvDescrip.setText(item.getAsString("short_description"));

				ImageView albumCover = (ImageView) view
						.findViewById(R.id.albumCover);
				if (albumCoverResId == -1) {
					albumCover.setVisibility(View.INVISIBLE);
				} else {
					albumCover.setImageResource(albumCoverResId);
					albumCover.setVisibility(View.VISIBLE);
				}

				btnDialog = (CustomButton) btnLayout
						.findViewById(R.id.btnDialog);
				btnDialog.font = ClassicMusicActivity.boldTypeface;
				btnDialog.setOnClickListener(new PlayClickListener(this));
				break;
			}

			// The dialog fills the window's width and wraps its content's height.
			currentDialog = new Dialog(activityContext,
					R.style.CustomDialogTheme);
			currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			currentDialog.setContentView(view);
			currentDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			// Checked again right before show, because showing a dialog on a finishing activity
			// can fail.
			if (activityContext != null && !activityContext.isFinishing()) {
				currentDialog.show();
			} else {
				Utils.logWarning(getClass(), "showAlert(" + activityContext
						+ ") or finishing");
			}

		} else {
			Utils.logWarning(getClass(), "showAlert(" + activityContext
					+ ") or finishing");
		}

	}

	/**
	 * Hides any showing dialog, then reconfigures the single shared ProgressDialog for the step.
	 * Only GET_INFORMATION and DOWNLOADING allow cancelling; cancelling reaches
	 * DialogCancelListener, which is set again on each call.
	 */
	public void showProgressDialog(LoadStep loadStep) {
		hideProgressDialog();
		Utils.logInfo(getClass(), "showProgressDialog()");
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activityContext);
		}
		// Returns before configuring anything when the activity is finishing, so no dialog
		// appears.
		if (activityContext.isFinishing()) {
			Utils.logWarning(getClass(), "instance isFinishing");
			return;
		}

		synchronized (progressDialog) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			switch (loadStep) {

			case GET_INFORMATION:
				progressDialog.setCancelable(true);
				progressDialog.setMessage("Connecting to server...");
				break;
			case DOWNLOADING:
				progressDialog.setCancelable(true);
				progressDialog.setMessage("Downloading Data");
				break;
			case UNZIPPING:
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Saving File...");
				break;
			case GET_DB_OBJECT:
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Get DB Object...");
				break;
			case GET_DATA_FROM_DB:
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Retrieving DB data...");
				break;
			case VALIDATIN_PURCHASE:
				progressDialog.setCancelable(false);
				progressDialog.setMessage("VALIDATING PURCHASE...");
				break;
			case WAIT:
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Wait please...");
				break;
			}
			progressDialog.setOnCancelListener(new DialogCancelListener(this));
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (activityContext.isFinishing()) {
				Utils.logWarning(getClass(),
						"+++showProgressDialog - activity is finished");
			} else {
				progressDialog.show();
			}

		}
	}

	public Track getCurrentTrack() {
		return currentTrack;
	}

	public void setCurrentAlbum(Author album) {
		this.currentAlbum = album;
	}

	public void setCurrentArtist(Biography artist) {
		this.currentArtist = artist;
	}

	public void setCurrentTrack(Track track) {
		this.currentTrack = track;
	}

	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Each list entry must be a DownloadQueue. Only GET_DB_OBJECT results are handled, and all
	 * other actions are ignored.
	 */
	@Override
	public void onListReady(ArrayList lists) {

		for (Object taskObject : lists) {

			DownloadQueue task = (DownloadQueue) taskObject;
			DownloadItem item = task.getItem();

			switch (item.getAction()) {

			case GET_DB_OBJECT:
				// The first result item must carry a "db_initiated" Boolean, because a missing
				// value fails when it is unboxed. On failure, the second item's "error" is logged
				// and no screen opens.
				if (((ContentValues) task.getItems().get(0))
						.getAsBoolean("db_initiated")) {
					Utils.logWarning(getClass(), "ambum id "
							+ albumIdFromNotification);
					// When the launch came from a notification, onNewIntent opens the player
					// instead, so the album grid is skipped here.
					if (albumIdFromNotification == -1)
						startView(Screen.ALBUMS_SCREEN, true);

				} else {
					Utils.logWarning(getClass(), "DB NOT INICIATED "
							+ ((ContentValues) task.getItems().get(1))
									.getAsString("error"));
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * The task id becomes the Message's what code and the arguments travel as its Bundle. replyTo
	 * points the service at replyMessenger. A RemoteException is logged and that command is lost.
	 */
	public void sendMessage(TaskArgs args) {
		if (serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, args.getTaskId());
				msg.setData(args.toBundle());
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException re) {
				Utils.logError(getClass(), re, "sendMessage");
			}
		}
	}

	/**
	 * Wraps MainHandler, so replies from the service are handled there.
	 */
	final Messenger replyMessenger = new Messenger(new MainHandler(this));

	/**
	 * currentTrack is set at once on the calling thread, while the view work is posted to the UI
	 * thread.
	 */
	public void selectTrack(Track track) {
		currentTrack = track;
		runOnUiThread(new SelectTrackRunnable(this, track));
	}

	/**
	 * Switches to mode 115, sends the same code with the track and re-enables progress ticks.
	 */
	public void playTrack(Track track) {
		setCurrentMode(115);
		TaskArgs args = new TaskArgs();
		args.setTaskId(115);
		args.setTrack(track);
		sendMessage(args);
		progressTicker.setEnabled(true);

		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setPlaying(true);
		}

	}

	public Author getCurrentAlbum() {
		return currentAlbum;
	}

	/**
	 * Switches to mode 113, sends the same code and stops progress ticks.
	 */
	public void pauseTrack(Track track) {
		setCurrentMode(113);
		TaskArgs args = new TaskArgs(113);
		args.setTrack(track);
		sendMessage(args);

		progressTicker.setEnabled(false);

		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setPlaying(false);
		}

	}

	/**
	 * currentAlbum must be set before this runs, because its getId, getName and getFree are called
	 * without a null check.
	 */
	public void initPlayerView(boolean playerScreenNotActive) {

		 JSONObject json;
		currentView = new MusicPlayerScreen(activityContext);
		 currentView.buildView();

		 json = new JSONObject();

		 try {

		 json.put("author_id", this.currentAlbum.getId());
		 json.put("name", this.currentAlbum.getName());
		 json.put("free", this.currentAlbum.getFree());
		 json.put("_id", this.currentTrack);

		 } catch (JSONException e) {
		 e.printStackTrace();
		 }

		currentView.setActive(playerScreenNotActive);
	}

	/**
	 * A new grid is built each time, given the current inventory and billing manager.
	 */
	public void initAlbumsView(boolean playerScreenNotActive) {
		currentView = new AlbumGridScreen(activityContext, inventory, billingManager);
		currentView.buildView();
		currentView.setActive(playerScreenNotActive);
	}

	/**
	 * Switches to mode 112 and sends the same code; the progress ticker is left as it is.
	 */
	public void stopTrack(Track track) {
		setCurrentMode(112);
		TaskArgs args = new TaskArgs(112);
		args.setTrack(track);
		sendMessage(args);
		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setPlaying(false);
		}

	}

	public int getTrackIdFromNotification() {
		return trackIdFromNotification;
	}

	public Biography getCurrentArtist() {
		return currentArtist;
	}

	/**
	 * Chooses the action from the current mode, and each action sets the next mode. For example, a
	 * change while paused (113) calls playTrack, which moves the mode to 115. A change while
	 * stopped only selects the track, and any other mode only updates currentTrack.
	 */
	public void onTrackChanged(Track track) {

		currentTrack = track;

		switch (currentMode) {
		// playing or next track: pause
		case 111:
		case 115:
			pauseTrack(track);
			break;

		// stopped: select
		case 112:
			selectTrack(track);
			break;

		// paused: resume
		case 113:
			playTrack(track);
			break;
		}
	}

	/**
	 * Leaves loaded true only on tracks whose id equals the given track's id and clears it on all
	 * the others. tracks must be non-null.
	 */
	public void markCurrentTrack(Track currentTrack) {

		for (Track track : this.tracks) {
			if (track.getId() == currentTrack.getId()) {
				track.loaded = true;
			} else
				track.loaded = false;
		}

	}

	/**
	 * The timer state is cleared before pausing. The pause and the cancel command are sent only
	 * when a track is set, and the activity closes only when finishOnStop is set.
	 */
	public void onPlaybackFinished() {
		dismissDialog();
		isTimerRunning = false;
		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setTimerState(isTimerRunning);
		}

		if (currentTrack != null) {
			pauseTrack(currentTrack);
			sendCancelNotification(currentTrack);
		}

		if (finishOnStop)
			finish();
	}

	/**
	 * Sends command 124 and clears the local timer flag.
	 */
	public void onTimerStopped() {
		TaskArgs args = new TaskArgs();
		args.setTaskId(124);
		sendMessage(args);
		isTimerRunning = false;
		if (currentView instanceof MusicPlayerScreen) {
			((MusicPlayerScreen) currentView).setTimerState(isTimerRunning);
		}
	}

	/**
	 * Each tick rebuilds the TIMER dialog while finishOnStop is set, since showAlert dismisses the
	 * previous one first.
	 */
	public void onTimerTick() {
		if (finishOnStop) {
			showAlert(StatusCode.TIMER, null);
		}
	}

	/**
	 * serviceBound becomes true as soon as bindService is requested, not when the connection
	 * arrives, so a second call will not bind again.
	 */
	public void bindMusicService() {
		if (serviceBound) {
			Utils.logInfo(getClass(), "isBound true");
		} else {
			Utils.logInfo(getClass(), "Will BOUND SERVICE");
			bindService(new Intent(this, MusicService.class), serviceConnection,
					Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}

	}

	/**
	 * Safe to call more than once; only the first call after a bind unbinds.
	 */
	void unbindMusicService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public AbstractHandler getCurrentView() {
		return currentView;
	}

	/**
	 * Each tick sends command 122 to the service.
	 */
	@Override
	public void onTick() {
		sendMessage(new TaskArgs(122));
	}
	
	
	//billing
	
	public void queryInventory() {
		// Requests details for the single full-version SKU, and ProductRequestListener receives
		// the result.
		List<String> subSkus =  new ArrayList<String>(); 
		subSkus.add("classicalmusicformommies.full");
		billingManager.queryDetails(true, subSkus, new ProductRequestListener(this));
	}

	/**
	 * Sends command 128 with no extra arguments.
	 */
	public void addTimerMinute() {
		sendMessage(new TaskArgs(128));
	}

	/**
	 * Sends command 129 with no extra arguments.
	 */
	public void removeTimerMinute() {
		sendMessage(new TaskArgs(129));
	}

}
