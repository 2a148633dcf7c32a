/*
 * Drives the track-list player screen. buildView inflates the layout, looks up the controls and
 * attaches one listener object per control, each holding a reference back to this screen.
 * setActive then fills the list, either from rows already in memory or by queuing a database task.
 * Both kinds of rows arrive in onListReady, which rebuilds the Track objects, marks favourites,
 * restores the current track and creates or refreshes the list adapter. Most shared state lives on
 * ClassicMusicActivity: tracks, current track and album, timer and option flags. buildView must
 * run before setActive or any other method that touches a view field, because those fields stay
 * null until it assigns them.
 */
package ctb.net.classicmusicformommies.player;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ctb.iab.CutMode;
import ctb.iab.Utils;
import ctb.net.classicmusicformommies.R;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.adapter.SongListAdapter;
import app.db.DatabaseHelper;
import download.DatabaseTask;
import download.DbAction;
import download.callback.TaskCallback;
import download.model.DownloadItem;
import download.model.DownloadQueue;
import ctb.iab.models.Author;
import ctb.iab.models.Biography;
import ctb.iab.models.Track;
import app.runtime.TaskRunner;
import objects.QueuedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import views.AbstractHandler;
import views.GradientTextView;

public class MusicPlayerScreen extends AbstractHandler implements
		SeekBar.OnSeekBarChangeListener, TaskCallback {
	// Player controller
	private Button playButton;
	private Button nextButton;
	/**
	 * Package-private so listener classes in this package can reach it; buildView sets its image
	 * from activity.isFadeOut.
	 */
	ImageView fadeOutCheck;
	private Button previousButton;
	private Button favoriteButton;
	private Button infoButton;
	private Button homeButton;
	private Button timerButton;
	/**
	 * Package-private because TimerStartClickListener switches its image to the stop state when it
	 * starts a timer.
	 */
	Button timerStartButton;
	/**
	 * Shows activity.finishOnStop as a checked or empty box, set in buildView.
	 */
	ImageView autoCloseCheck;
	private LinearLayout plusLayout;
	private LinearLayout minusLayout;
	private LinearLayout mainPlayerLayout;
	private LinearLayout timerLayout;
	private TextView progressText;
	private SeekBar progressBar;
	/**
	 * Formatted length of the current track, shown after the slash by updateProgressText, which
	 * substitutes 00:00 while it is null.
	 */
	String durationText;
	int currentPosition;
	ClassicMusicActivity activity;
	/**
	 * Minute count for the sleep timer. TimerPlusClickListener keeps it within 0..99,
	 * setTimerFromMillis sets it from milliseconds, and setTimerState(false) resets it to 0.
	 */
	int timerMinutes = 0;
	/**
	 * True after togglePanel has slid the timer layout up into view and pushed the main player up;
	 * false while the timer layout sits at screenHeight. TimerLayoutChangeListener reads it on
	 * every layout pass.
	 */
	boolean timerPanelHidden = false;
	private TaskRunner taskRunner;
	/**
	 * Null until the first track load in onListReady creates it over activity.tracks; later loads
	 * only post refreshes, which is why that list is cleared and refilled in place rather than
	 * replaced.
	 */
	SongListAdapter trackAdapter;
	/**
	 * Package-private so FavoriteClickListener can swap it for noTracksLayout when the favourites
	 * album becomes empty.
	 */
	ListView trackList;
	LinearLayout noTracksLayout;
	/**
	 * Obtained from DatabaseHelper.getInstance in buildView and handed to every DownloadItem that
	 * setActive builds.
	 */
	private DatabaseHelper database;

	public MusicPlayerScreen(ClassicMusicActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the list near the chosen row. Forward moves only when index is at or beyond the
	 * visible child count minus one, and it keeps the first visible child's top offset so the list
	 * shifts instead of jumping. Backward puts the row before index at the top, clamped at 0.
	 * Example: backward with index 3 selects row 2 at offset 0, and index 0 selects row 0. The
	 * name is only logged.
	 */
	final void scrollTo(boolean forward, String name, int index) {
		Utils.logWarning(getClass(), "Text " + name + " index " + index);
		if (forward) {
			if (index >= trackList.getChildCount() - 1) {

				View v = trackList.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				trackList.setSelectionFromTop(index, top);
			}
		} else {
			int movePosition = 0;
			if (index > 0) {
				movePosition = index - 1;
			}
			trackList.setSelectionFromTop(movePosition, 0);
		}
	}

	/**
	 * Builds "position/duration" with the same CUT_HOURS format that setDuration uses for the
	 * duration half.
	 */
	private void updateProgressText(int position) {
		String currentPositionStr = Utils.formatDuration(position,
				CutMode.CUT_HOURS);
		if (durationText == null) {
			durationText = "00:00";
		}
		progressText
				.setText(new StringBuilder(String.valueOf(currentPositionStr)).append("/")
						.append(durationText).toString());
	}

	/**
	 * progressUpdatesEnabled is reset to true here, so progress shows again even if an earlier
	 * drag never reached onStopTrackingTouch.
	 */
	@Override
	public void buildView() {
		activity.setContentView(R.layout.activity_music_player);

		progressUpdatesEnabled = true;
		taskRunner = TaskRunner.getInstance();
		// The shared TaskRunner has to be running before setActive can queue database tasks on it.
		taskRunner.ensureStarted();
		homeButton = (Button) activity.findViewById(R.id.btnBackHome);
		infoButton = (Button) activity.findViewById(R.id.btnInfo);
		timerButton = (Button) activity.findViewById(R.id.btnTimer);
		if (activity.isTimerRunning) {
			timerButton.setBackgroundResource(R.drawable.btn_timer_active);
		}
		favoriteButton = (Button) activity.findViewById(R.id.btnAddFavorit);
		GradientTextView infoTextView = (GradientTextView) activity
				.findViewById(R.id.loadingTv);
		infoTextView.setTypeface(ClassicMusicActivity.titleTypeface);
		infoTextView.setLayerType(View.LAYER_TYPE_SOFTWARE,
				infoTextView.getPaint());
		// With no current album the title view keeps its layout text; Locale.ENGLISH keeps the
		// upper-casing the same whatever the device locale.
		if (activity.getCurrentAlbum() != null) {
			infoTextView.setText(activity.getCurrentAlbum()
					.getName().toUpperCase(Locale.ENGLISH));
		}
		noTracksLayout = (LinearLayout) activity.findViewById(R.id.noTracks);
		playButton = (Button) activity.findViewById(R.id.btnPlay);
		nextButton = (Button) activity.findViewById(R.id.btnNext);
		previousButton = (Button) activity.findViewById(R.id.btnBack);
		progressBar = (SeekBar) activity.findViewById(R.id.songProgressBar);
		progressBar.setOnSeekBarChangeListener(this);
		progressText = (TextView) activity.findViewById(R.id.songProgresTV);
		progressText.setTypeface(ClassicMusicActivity.boldTypeface);
		timerLayout = (LinearLayout) activity.findViewById(R.id.timerLayout);
		timerLayout.addOnLayoutChangeListener(new TimerLayoutChangeListener(
				this));
		timerStartButton = (Button) activity.findViewById(R.id.btnTimerStart);
		plusLayout = (LinearLayout) activity.findViewById(R.id.btnPlus);
		minusLayout = (LinearLayout) activity.findViewById(R.id.btnMinus);
		// The timer text view is stored on the activity, so setTimerState and
		// TimerStartClickListener write its 00:00 state there.
		activity.titleView = (TextView) activity.findViewById(R.id.twTime);
		activity.titleView.setTypeface(ClassicMusicActivity.titleTypeface);
		// setTimerState needs timerStartButton, timerButton and activity.titleView, all assigned
		// above; with no timer running it also zeroes timerMinutes and shows 00:00.
		setTimerState(activity.isTimerRunning);
		mainPlayerLayout = (LinearLayout) activity
				.findViewById(R.id.mainPlayer);

		fadeOutCheck = (ImageView) activity.findViewById(R.id.fadeOut);
		fadeOutCheck
				.setImageResource(activity.isFadeOut ? R.drawable.btn_check_full
						: R.drawable.btn_check_empty);
		TextView fadeOutTextView = (TextView) activity
				.findViewById(R.id.fadeOutTV);
		fadeOutTextView.setTypeface(ClassicMusicActivity.boldTypeface);

		autoCloseCheck = (ImageView) activity.findViewById(R.id.autClose);
		autoCloseCheck
				.setImageResource(activity.finishOnStop ? R.drawable.btn_check_full
						: R.drawable.btn_check_empty);
		TextView autoCloseTV = (TextView) activity.findViewById(R.id.autoCloseTV);
		autoCloseTV.setTypeface(ClassicMusicActivity.boldTypeface);
		database = DatabaseHelper.getInstance(activity);
		setTimerState(activity.isTimerRunning);
		
		trackList = (ListView) activity.findViewById(R.id.listView1);
		trackList.setOnItemClickListener(new ItemClickListener(this));
		
		
		// Each listener receives this screen, through which it reaches the activity and the
		// package-private fields.
		homeButton.setOnClickListener(new HomeClickListener(this));
		infoButton.setOnClickListener(new CategoryInfoClickListener(this));
		playButton.setOnClickListener(new RandomPlayClickListener(this));
		favoriteButton.setOnClickListener(new FavoriteClickListener(this));
		previousButton.setOnClickListener(new PreviousTrackClickListener(this));
		nextButton.setOnClickListener(new NextTrackClickListener(this));
		timerButton.setOnClickListener(new PanelToggleClickListener(this));
		timerStartButton.setOnClickListener(new TimerStartClickListener(this));
		plusLayout.setOnClickListener(new TimerPlusClickListener(this));
		minusLayout.setOnClickListener(new DecrementClickListener(this));
		fadeOutCheck.setOnClickListener(new FadeOutToggleListener(this));
		autoCloseCheck.setOnClickListener(new AutoCloseToggleListener(this));
	}

	/**
	 * Sets the seek bar maximum and the shown track duration.
	 */
	public void setDuration(int duration) {
		progressBar.setMax(duration);
		// Kept for updateProgressText until the next call.
		durationText = Utils.formatDuration(duration, CutMode.CUT_HOURS);
		currentPosition = -1;
	}

	/**
	 * Shows the playback position unless the user is dragging the seek bar.
	 */
	public void updateProgress(int position, int duration) {

		// False from onStartTrackingTouch until onStopTrackingTouch. Each accepted update also
		// re-applies the maximum through setDuration, so a changed duration shows on the next
		// tick.
		if (progressUpdatesEnabled) {
			setDuration(duration);
			progressBar.setProgress(position);
			updateProgressText(position);
		}

	}
	public void setTimerFromMillis(long timerMillis) {
		// Rounds to the nearest minute: 90000 ms gives 1.5 and rounds to 2, while 89999 ms gives
		// about 1.49998 and rounds to 1.
		float rawResult = timerMillis / 60000f;
		timerMinutes = Math.round(rawResult);

	}

	/**
	 * Finds trackToSkip in activity.tracks by id, not by equality, then moves one row. Next wraps
	 * from the last row to the first; previous stops at the first row with a status message
	 * instead of wrapping. A track that is not in the list changes nothing. Example: with 5 tracks
	 * and the current one at index 4, next picks index 0.
	 */
	public void skipTrack(Track trackToSkip, boolean next) {
		int oldItemIndex = -1;
		for (int i = 0; i < activity.tracks.size(); i++) {
			if (activity.tracks.get(i).getId() == trackToSkip.getId()) {
				oldItemIndex = i;
				break;
			}
		}
		if (oldItemIndex != -1) {
			int skippedPositionIndex = -1;
			if (next) {
				if (oldItemIndex < activity.tracks.size() - 1) {
					skippedPositionIndex = oldItemIndex + 1;
				} else {
					skippedPositionIndex = 0;
				}
			} else {
				if (oldItemIndex > 0) {
					skippedPositionIndex = oldItemIndex - 1;
				} else {
					activity.onStatusMessage("This is the first Track");
					return;
				}
			}
			Track skippedTrack = activity.tracks.get(skippedPositionIndex);
			activity.setCurrentTrack(skippedTrack);
			// Skipped before the first load has created the adapter; the refresh is posted to the
			// UI thread.
			if (trackAdapter != null) {
				activity.runOnUiThread(new NotifyAdapterRunnable(this));

			}
			// Any target past row 0 scrolls forward; a wrap to row 0 takes the backward branch,
			// which puts row 0 at the top.
			scrollTo(skippedPositionIndex > 0,
					skippedTrack.getTrackName(), skippedPositionIndex);
			activity.selectTrack(skippedTrack);
			trackList.performClick();
		}
	}

	

	/**
	 * Takes rows from DatabaseTask or from the in-memory lists built by setActive. After the loop,
	 * the current track is replaced by the object with the same id in the new list, so later
	 * lookups in activity.tracks find that very object. The progress dialog is hidden at the end
	 * on every path that gets there.
	 */
	@Override
	public void onListReady(ArrayList taskResults) {
		// Every element must be a DownloadQueue, or the loop throws ClassCastException.
		for (DownloadQueue taskResult : (ArrayList<DownloadQueue>) taskResults) {
			DownloadItem item = taskResult.getItem();
			// Actions other than these two cases are passed over.
			switch (item.getAction()) {
			case GET_TRACKS_BY_AUTHOR:
				if (activity.tracks == null) {
					activity.tracks = new ArrayList<Track>();
				}
				// Cleared in place so an adapter already built over this list sees the new rows.
				activity.tracks.clear();
				if (trackAdapter != null) {
					activity.runOnUiThread(new NotifyAdapterRunnable(this));
				}
				List<ContentValues> records = (List<ContentValues>) taskResult.getItems();
				for (ContentValues record : records) {
					Integer id = record.getAsInteger("_id");
					Integer authorId = record
							.getAsInteger("author_id");
					String trackName = record.getAsString("track_name");
					// The key "lenght" must match the one setActive writes for in-memory rows.
					String lenght = record.getAsString("lenght");
					Track track = new Track(id, authorId, trackName, lenght);
					// A track is marked favorite when the favourite tracks contain an equal Track.
					if (activity.favorites.tracks
							.contains(track)) {
						track.favorite = true;
					}
					activity.tracks.add(track);
					// A track id from a notification is applied only while no track is current; -1
					// is treated as no id.
					if (activity.getCurrentTrack() == null) {
						if (activity.getTrackIdFromNotification() != -1) {
							if (track.getId() == activity
									.getTrackIdFromNotification()) {
								activity.selectTrack(track);
							}
						}
					}
				}

				// Only the first track load creates the adapter; every later one posts a refresh
				// instead.
				if (trackAdapter != null) {
					activity.runOnUiThread(new NotifyAdapterRunnable(this));
				} else {
					trackAdapter = new SongListAdapter(activity,
							R.layout.list_item, activity.tracks);

					trackList.setAdapter(trackAdapter);
				}
				break;
			case GET_BIOGRAPHIE_BY_AUTHOR:
				// Only the first row is used; an empty result leaves the current artist unchanged.
				if (taskResult.getItems().size() > 0) {
					ContentValues bio = (ContentValues) taskResult.getItems().get(0);
					activity.setCurrentArtist(new Biography(bio
							.getAsInteger("author_id"),
							bio.getAsString("short_description")));
				}
				break;
			}

		}
		if (activity.getCurrentTrack() != null) {
			for (int i = 0; i < activity.tracks.size(); i++) {
				Track track = activity.tracks.get(i);
				if (track.getId() == activity.getCurrentTrack().getId()) {
					activity.setCurrentTrack(track);
					scrollTo(false, track.getTrackName(), i);
					setFavoriteState(track.favorite);
					break;
				}
			}
			// Only modes 111 and 115 switch the play button to its pause image; other modes leave
			// the button as it is.
			if (activity.getCurrentMode() == 111
					|| activity.getCurrentMode() == 115) {
				setPlaying(true);
			}
			// The progress ticker is enabled only once a current track exists in the loaded list.
			activity.progressTicker.setEnabled(true);
		}
		if (trackAdapter != null) {
			activity.runOnUiThread(new NotifyAdapterRunnable(this));
		}
		activity.hideProgressDialog();

	}

	/**
	 * Dragging alone changes nothing; the seek is sent once, when the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progressUpdatesEnabled = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends the position where the thumb was released, then lets playback updates move the bar
		// again.
		activity.sendSeek(seekBar.getProgress());
		progressUpdatesEnabled = true;
	}

	/**
	 * Stop updating progress whilst user changes slider
	 */
	private boolean progressUpdatesEnabled = true;

	/**
	 * Album 101 is built in memory from the favourite tracks and hides the info button. Other albums
	 * reuse activity.tracks unless refresh asks for a database query of tracks and biography.
	 * In-memory rows are passed to onListReady directly, as ContentValues with the query's column
	 * names.
	 */
	@Override
	public void setActive(boolean refresh) {
		// Starts with the list shown; only the favourites branch may swap in the empty view.
		trackList.setVisibility(View.VISIBLE);
		noTracksLayout.setVisibility(View.GONE);
		final Author category = activity.getCurrentAlbum();
		if (category.getId() == AlbumGridScreen.FAVORITES_ID) {
			infoButton.setVisibility(View.INVISIBLE);
			ArrayList<ContentValues> items = new ArrayList<ContentValues>();
			// activity.favorites.tracks must not be null here; unlike FavoriteClickListener, this
			// loop has no null check.
			for (Track track : activity.favorites.tracks) {
				ContentValues v = new ContentValues();
				v.put("_id", track.getId());
				v.put("author_id", track.getAuthorId());
				v.put("lenght", track.getLength());
				v.put("track_name", track.getTrackName());
				items.add(v);
			}
			DownloadItem taskItem = new DownloadItem(database,
					DbAction.GET_TRACKS_BY_AUTHOR);
			taskItem.setId(category.getId());
			DownloadQueue taskResult = new DownloadQueue(taskItem);
			taskResult.setItems(items);
			ArrayList<DownloadQueue> results = new ArrayList<DownloadQueue>();
			results.add(taskResult);
			onListReady(results);
			// The empty view is used only for the favourites album; an ordinary album with no
			// tracks still shows the list.
			if(activity.tracks == null || activity.tracks.isEmpty()) {
				trackList.setVisibility(View.GONE);
				noTracksLayout.setVisibility(View.VISIBLE);
			}
			
		} else {
			infoButton.setVisibility(View.VISIBLE);
			// Without refresh the rows come from the current activity.tracks, so favourite flags
			// are recomputed from activity.favorites with no database query.
			if (!refresh) {
				ArrayList<ContentValues> items = new ArrayList<ContentValues>();
				for (Track track : activity.tracks) {
					ContentValues v = new ContentValues();
					v.put("_id", track.getId());
					v.put("author_id", track.getAuthorId());
					v.put("lenght", track.getLength());
					v.put("track_name", track.getTrackName());
					items.add(v);
				}
				DownloadItem taskItem = new DownloadItem(database,
						DbAction.GET_TRACKS_BY_AUTHOR);
				taskItem.setId(category.getId());
				DownloadQueue taskResult = new DownloadQueue(taskItem);
				taskResult.setItems(items);
				ArrayList<DownloadQueue> results = new ArrayList<DownloadQueue>();
				results.add(taskResult);
				onListReady(results);
			} else {
				DownloadItem task1Item = new DownloadItem(database,
						DbAction.GET_TRACKS_BY_AUTHOR);
				task1Item.setId(category.getId());
				DownloadItem task2Item = new DownloadItem(database,
						DbAction.GET_BIOGRAPHIE_BY_AUTHOR);
				task2Item.setId(category.getId());
				// The DatabaseTask gets this screen as its TaskCallback, so the query results come
				// back through onListReady and onFinished.
				QueuedTask task = new QueuedTask(
						new DatabaseTask(this), new DownloadItem[] { task1Item, task2Item });
				taskRunner.addTask(task);
			}
		}

		// Runs on every path; in the refresh path it runs without waiting for the queued queries.
		activity.bindMusicService();
	}

	/**
	 * Slides both layouts over 500 ms. Opening moves the main player up by the timer layout's
	 * height and puts the timer layout at screenHeight minus its height; closing returns the
	 * player to y 0 and the timer layout to screenHeight. Example: with screenHeight 1920 and
	 * timer height 400, opening puts the timer at 1520 and the player at -400. The flag changes at
	 * once, not when the animation ends.
	 */
	protected void togglePanel() {
		if (timerPanelHidden) {
			ObjectAnimator oanim = ObjectAnimator.ofFloat(mainPlayerLayout,
					"y", 0f);
			oanim.setDuration(500);
			oanim.start();
			ObjectAnimator oanim2 = ObjectAnimator.ofFloat(timerLayout, "y",
					ClassicMusicActivity.screenHeight);
			oanim2.setDuration(500);
			oanim2.start();
			timerPanelHidden = false;
		} else {
			ObjectAnimator oanim = ObjectAnimator.ofFloat(mainPlayerLayout,
					"y", -timerLayout.getHeight());
			oanim.setDuration(500);
			oanim.start();
			ObjectAnimator oanim2 = ObjectAnimator.ofFloat(timerLayout, "y",
					ClassicMusicActivity.screenHeight
							- timerLayout.getHeight());
			oanim2.setDuration(500);
			oanim2.start();
			timerPanelHidden = true;
		}
	}

	public void setPlaying(boolean isPlaying) {
		if (isPlaying) {
			playButton.setBackgroundResource(R.drawable.pause_btn);
		} else {
			playButton.setBackgroundResource(R.drawable.play_btn);
		}
	}

	

	@Override
	public void onFinished() {
		activity.runOnUiThread(new LoadDataRunnable(this));
	}

	/**
	 * A favourite track gets the remove image, a non-favourite the add image.
	 */
	public void setFavoriteState(boolean checked) {
		if (checked) {
			favoriteButton.setBackgroundResource(R.drawable.btn_remove_favorit);
		} else {
			favoriteButton.setBackgroundResource(R.drawable.btn_add_favorit);
		}
	}

	public void resetProgress() {
		// durationText is set from zero, so updateProgressText shows a zero duration until
		// setDuration runs again.
		durationText = Utils.formatDuration(0L, CutMode.CUT_HOURS);
		progressText.setText("00:00/00:00");

	}

	/**
	 * Only the stopped branch clears the title text and timerMinutes; starting keeps the time
	 * already shown.
	 */
	public void setTimerState(boolean started) {
		if (started) {
			timerStartButton
					.setBackgroundResource(R.drawable.btn_stop_timer);
			timerButton.setBackgroundResource(R.drawable.btn_timer_active);
		} else {
			timerStartButton
					.setBackgroundResource(R.drawable.btn_start_timer);
			activity.titleView.setText("00:00");
			timerMinutes = 0;
			timerButton.setBackgroundResource(R.drawable.btn_timer_inactive);
		}
	}
}
