/*
 * setActive queues an authors query, and results come back through the TaskCallback methods:
 * onFinished posts a DataLoadRunnable to the UI thread, and onListReady turns each result into
 * albums, tracks or a biography. Opening an album that needs unpacking starts a DownloadTask, and
 * its showResult resumes the open. A locked tile starts a purchase of FULL_SKU instead.
 * validatePurchase and onVerificationComplete check the purchase and queue database updates, whose
 * UPDATE_DATA_IN_AUTHORS results reload the authors. The state shared across these asynchronous
 * steps is playAfterOpen and unzipKey, set in open and read when the step returns.
 */
package ctb.net.classicmusicformommies.player;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.DatabaseHelper;
import app.runtime.SubscriberRegistry;
import app.runtime.TaskRunner;
import archive.FileUtils;
import ctb.a.a.report.BillingManager;
import ctb.crypto.KeyInfo;
import ctb.iab.Utils;
import ctb.iab.billing.Inventory;
import ctb.iab.models.Author;
import ctb.iab.models.Biography;
import ctb.iab.models.Track;
import ctb.net.classicmusicformommies.R;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.activity.LoadStep;
import ctb.net.classicmusicformommies.activity.Screen;
import ctb.net.classicmusicformommies.activity.StatusCode;
import ctb.net.classicmusicformommies.icons.IconResolver;
import ctb.purchase.PurchaseVerifyTask;
import ctb.purchase.data.PurchaseData;
import ctb.purchase.data.VerificationResult;
import ctb.purchase.listener.VerificationListener;
import ctb.sdk.core.iab.billing.Purchase;
import download.DatabaseTask;
import download.DbAction;
import download.DownloadTask;
import download.callback.TaskCallback;
import download.model.DownloadItem;
import download.model.DownloadQueue;
import download.model.DownloadResult;
import download.model.DownloadUi;
import download.model.FileTask;
import download.model.TaskKey;
import objects.ProgressInfo;
import objects.QueuedTask;
import views.AbstractHandler;

/**
 * Controller for the albums layout: a tile per album, free ones first, then the favourites album.
 * An unlocked tile opens its album, unpacking its archive first when needed; a locked one starts
 * the purchase flow.
 */
public class AlbumGridScreen extends AbstractHandler implements TaskCallback,
		DownloadUi, VerificationListener {

	/**
	 * The only SKU the store knows: it unlocks every album.
	 */
	static final String FULL_SKU = "classicalmusicformommies.full";
	/**
	 * Id of the favourites album built below; isUnlocked always lets it through, open never
	 * unpacks an archive for it and showAlbum never queries tracks for it.
	 */
	static final int FAVORITES_ID = 101;

	final ClassicMusicActivity activity;
	/**
	 * May be null; open treats null as having no billing connection and shows the cannot-connect
	 * alert rather than starting a purchase.
	 */
	final Inventory billingInventory;
	final BillingManager purchaseHelper;
	private final DatabaseHelper database;
	/**
	 * Built here rather than read from the authors rows; the third argument is the free flag, as
	 * in onListReady.
	 */
	private final Author favorites = new Author(FAVORITES_ID, "Favorites", true);
	private LinearLayout albumGrid;
	private final List<View> playButtons = new ArrayList<View>();
	/**
	 * Registration key of the running unpack task; showResult unsubscribes the same key.
	 */
	private TaskKey unzipKey;
	/**
	 * Kept across the asynchronous unpack or query, so the callback that ends it knows whether to
	 * start the first track.
	 */
	private boolean playAfterOpen;

	public AlbumGridScreen(ClassicMusicActivity activity, Inventory inventory,
			BillingManager purchaseHelper) {
		this.activity = activity;
		this.billingInventory = inventory;
		this.purchaseHelper = purchaseHelper;
		database = DatabaseHelper.getInstance(activity);
	}

	@Override
	public void buildView() {
		activity.setContentView(R.layout.albums);
		albumGrid = (LinearLayout) activity.findViewById(R.id.albumGrid);
		activity.findViewById(R.id.btnBuyAll).setOnClickListener(
				new PurchaseAllClickListener(this));
		// Bound before any tile is tapped: a play control sends its first track as soon as the
		// player opens, and commands sent before the service is connected are dropped.
		activity.bindMusicService();
	}

	/**
	 * Loads the albums from the authors table; the tiles follow in onListReady.
	 */
	@Override
	public void setActive(boolean active) {
		// The argument is ignored. onListReady also calls this after an unlock, so the tiles are
		// rebuilt with their new free flags.
		runQuery(new DownloadItem(database, DbAction.GET_AUTHORS));
	}

	private void runQuery(DownloadItem... items) {
		// Every database read and write of this screen goes through here, queued on the shared
		// TaskRunner with this screen as the DatabaseTask's callback.
		TaskRunner.getInstance().addTask(
				new QueuedTask(new DatabaseTask(this), items));
	}

	/**
	 * Rebuilds the tiles from the albums in memory.
	 */
	public void refresh() {
		// Old tiles and their play controls are dropped first, so a repeated refresh, such as the
		// one after an unlock, does not duplicate them.
		albumGrid.removeAllViews();
		playButtons.clear();
		// A copy, so adding the favourites tile leaves activity.albums unchanged; favourites
		// therefore always comes last.
		List<Author> shown = new ArrayList<Author>(activity.albums);
		shown.add(favorites);
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Author album : shown) {
			View tile = inflater.inflate(R.layout.album_item, albumGrid, false);
			((ImageView) tile.findViewById(R.id.albumIcon))
					.setImageResource(IconResolver.iconFor(album.getName()));
			TextView name = (TextView) tile.findViewById(R.id.albumName);
			name.setTypeface(ClassicMusicActivity.boldTypeface);
			name.setText(album.getName());
			tile.setOnClickListener(new AlbumClickListener(this, album));
			View play = tile.findViewById(R.id.btnPlayAlbum);
			play.setOnClickListener(new AlbumPlayClickListener(this, album));
			// The album rides on the view's tag, so hideAllItems can decide for each button
			// without a separate list.
			play.setTag(album);
			playButtons.add(play);
			albumGrid.addView(tile);
		}
		// Applied once every tile exists, so the play control of each locked album is hidden as
		// soon as the grid is built.
		hideAllItems();
	}

	/**
	 * Shows the play control of every tile.
	 */
	public void showAllItems() {
		for (View play : playButtons) {
			play.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the play control of the locked albums, which can only be bought.
	 */
	public void hideAllItems() {
		for (View play : playButtons) {
			// Buttons of unlocked albums are left alone, so this never makes a button visible.
			if (!isUnlocked((Author) play.getTag())) {
				play.setVisibility(View.INVISIBLE);
			}
		}
	}

	private boolean isUnlocked(Author album) {
		// Example: an album with id 3 and free false is locked, while id 101 is open whatever its
		// free flag says.
		return album.getId() == FAVORITES_ID || album.getFree();
	}

	public void onItemClick(Author album) {
		open(album, false);
	}

	public void playAlbum(Author album) {
		open(album, true);
	}

	private void open(Author album, boolean play) {
		// A locked tile never opens. With no inventory the cannot-connect alert shows; otherwise a
		// purchase of FULL_SKU starts, whichever album was tapped.
		if (!isUnlocked(album)) {
			if (billingInventory == null) {
				activity.showAlert(StatusCode.CAN_NOT_CONNECT_IAB, null);
			} else {
				purchaseHelper.purchase(activity, FULL_SKU,
						new SkuPurchaseCallback(this, FULL_SKU), "DATA");
			}
			return;
		}
		// Album, cover and play flag are set before any asynchronous step, because showAlbum reads
		// them later, from showResult or from the path below.
		activity.setCurrentAlbum(album);
		activity.albumCoverResId = IconResolver.iconFor(album.getName());
		playAfterOpen = play;
		try {
			// An IOException thrown anywhere in this block ends the open with an error alert, and
			// no album is shown.
			if (album.getId() != FAVORITES_ID
					&& !FileUtils.isAlbumDownloaded(album.getId(), activity)) {
				// The archive ships as an asset, which DownloadTask copies out of file:// paths.
				File folder = new File(Utils.getCacheFolder(activity),
						String.valueOf(album.getId()));
				DownloadTask task = new DownloadTask(this, activity);
				unzipKey = new TaskKey(task, album.getId());
				// Subscribed before the task starts; showResult unsubscribes the same key whatever
				// the outcome.
				SubscriberRegistry.getInstance().subscribe(unzipKey);
				activity.showProgressDialog(LoadStep.UNZIPPING);
				task.start(new FileTask("file://" + album.getId() + ".zip",
						folder.getAbsolutePath(), album.getId()));
				// The open stops here and resumes in showResult once unpacking ends.
				return;
			}
		} catch (IOException e) {
			showError(e.getMessage());
			return;
		}
		showAlbum();
	}

	/**
	 * Opens the player on the current album. To play, its tracks and biography are read first so
	 * the player can start the first track at once.
	 */
	private void showAlbum() {
		// The query runs only when playing a normal album. A plain open and the favourites album
		// go straight to the player with the tracks already in memory.
		if (playAfterOpen && activity.getCurrentAlbum().getId() != FAVORITES_ID) {
			DownloadItem tracks = new DownloadItem(database, DbAction.GET_TRACKS_BY_AUTHOR);
			tracks.setId(activity.getCurrentAlbum().getId());
			DownloadItem biography = new DownloadItem(database,
					DbAction.GET_BIOGRAPHIE_BY_AUTHOR);
			biography.setId(activity.getCurrentAlbum().getId());
			// onListReady opens the player only when it reaches the biography result, so both
			// queries go into one task for a play to start.
			runQuery(tracks, biography);
		} else {
			activity.startView(Screen.PLAYER_SCREEN, true);
			playFirstTrack();
		}
	}

	private void playFirstTrack() {
		// Does nothing for a plain open or when no tracks are loaded; otherwise the first track in
		// the list starts.
		if (playAfterOpen && activity.tracks != null && !activity.tracks.isEmpty()) {
			activity.selectTrack(activity.tracks.get(0));
		}
	}

	@Override
	public void onListReady(ArrayList items) {
		// Each entry is the result of one queued DownloadItem, told apart by the item's action.
		for (Object o : items) {
			DownloadQueue queue = (DownloadQueue) o;
			List<ContentValues> rows = queue.getItems();
			switch (queue.getItem().getAction()) {
			case GET_AUTHORS:
				ArrayList<Author> albums = new ArrayList<Author>();
				for (ContentValues row : rows) {
					albums.add(new Author(row.getAsInteger("_id"), row
							.getAsString("name"), row.getAsBoolean("free")));
				}
				// Sorted with free albums first before refresh builds the tiles, so free tiles
				// lead the grid.
				activity.albums = FileUtils.sortFreeFirst(albums);
				activity.restoreAlbumStatistics();
				activity.markSavedAlbums();
				refresh();
				break;
			case UPDATE_DATA_IN_AUTHORS:
				// An unlock write has finished: the authors are read again, so the tiles reflect
				// the new free flags.
				setActive(true);
				break;
			case GET_TRACKS_BY_AUTHOR:
				// Replaced rather than appended, so the previous album's tracks do not linger.
				activity.tracks = new ArrayList<Track>();
				for (ContentValues row : rows) {
					activity.tracks.add(new Track(row.getAsInteger("_id"), row
							.getAsInteger("author_id"), row.getAsString("track_name"),
							row.getAsString("lenght")));
				}
				break;
			case GET_BIOGRAPHIE_BY_AUTHOR:
				// An album without a biography row keeps the previous artist but still opens the
				// player.
				if (!rows.isEmpty()) {
					activity.setCurrentArtist(new Biography(rows.get(0).getAsInteger(
							"author_id"), rows.get(0).getAsString("short_description")));
				}
				activity.startView(Screen.PLAYER_SCREEN, false);
				playFirstTrack();
				break;
			default:
				break;
			}
		}
		// Hidden once per batch, after all results are handled, whatever their actions were.
		activity.hideProgressDialog();
	}

	@Override
	public void onFinished() {
		// Posted through runOnUiThread, so the DataLoadRunnable runs on the UI thread whichever
		// thread calls this.
		activity.runOnUiThread(new DataLoadRunnable(this));
	}

	@Override
	public void showProgress(ProgressInfo progress) {
		// Unpack progress is only logged; the dialog shown in open does not change.
		Utils.logInfo(getClass(), "unzip album " + progress.getMax() + " "
				+ progress.getProgress() + "%");
	}

	@Override
	public void showResult(DownloadResult result) {
		// Unsubscribed before the outcome is checked, so a failed unpack also releases its key.
		SubscriberRegistry.getInstance().unsubscribe(unzipKey);
		activity.hideProgressDialog();
		if (result.isSuccess()) {
			// Resumes the open with the playAfterOpen value that was set before unpacking.
			showAlbum();
		} else {
			showError("The album could not be saved.");
		}
	}

	/**
	 * Sends the purchase to the purchase check; only a valid answer unlocks.
	 */
	public void validatePurchase(Purchase purchase) {
		// A null purchase ends here with an error, before any progress dialog is shown.
		if (purchase == null) {
			showError("The purchase could not be found.");
			return;
		}
		activity.showProgressDialog(LoadStep.VALIDATIN_PURCHASE);
		PurchaseData data = new PurchaseData(purchase.getOriginalJson(),
				purchase.getSignature(), null, purchase.getSku());
		// The app holds no key of the check's own: the check cannot pass without one.
		new PurchaseVerifyTask(this, new KeyInfo(null, 0))
				.execute(new PurchaseData[] { data });
	}

	@Override
	public void onVerificationComplete(VerificationResult result) {
		activity.hideProgressDialog();
		boolean valid = false;
		// One valid answer is enough, because the results are OR-ed: answers false then true give
		// true. A malformed entry is logged and counts as not valid.
		for (Object json : result.getResults()) {
			try {
				valid |= new JSONObject((String) json).getBoolean("valid");
			} catch (JSONException e) {
				Utils.logError(getClass(), e, "verification");
			}
		}
		if (!valid) {
			showError("The purchase could not be verified.");
			return;
		}
		List<DownloadItem> unlocks = new ArrayList<DownloadItem>();
		// Each album not yet free gets one update that sets free to 1, and free albums are
		// skipped, so the list is empty when every album is already free.
		for (Author album : activity.albums) {
			if (!album.getFree()) {
				DownloadItem item = new DownloadItem(database,
						DbAction.UPDATE_DATA_IN_AUTHORS);
				item.setId(album.getId());
				ContentValues values = new ContentValues();
				values.put("free", 1);
				item.setValues(values);
				unlocks.add(item);
			}
		}
		// All updates go into one task; their UPDATE_DATA_IN_AUTHORS results trigger the authors
		// reload in onListReady.
		runQuery(unlocks.toArray(new DownloadItem[unlocks.size()]));
	}

	private void showError(String message) {
		// The message travels to showAlert under the key error in the ContentValues.
		ContentValues values = new ContentValues();
		values.put("error", message);
		activity.showAlert(StatusCode.ERROR, values);
	}
}
