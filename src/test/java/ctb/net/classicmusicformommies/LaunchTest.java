/*
 * Builds the main activity from the launcher intent and stops it after create so the splash can be
 * checked before the rest of the lifecycle runs. It then finishes the launch, checks each tile
 * against IconResolver and reads the catalogue tables' row counts. A second launch after destroy
 * must show the same tiles and the same counts. The static helpers are package-visible so the same
 * grid lookups, waits and table queries can be reused from the package.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.DatabaseHelper;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.icons.IconResolver;
import ctb.net.classicmusicformommies.player.AlbumGridScreen;

/** Job 1: cold launch, splash, catalogue seeded once, a tile per album. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The expected names in the grid's child order; the size of 7 is what waitForTiles waits for,
	 * and indexes 0 and 6 are the tiles that assertTiles expects to have a visible play button.
	 */
	static final List<String> ALBUMS = Arrays.asList("Sleep & relax", "Get mooving!",
			"Stay positive!", "Daydream & rest", "Stay active!", "Keep breathing!", "Favorites");

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	@Test
	public void coldLaunchShowsSplashThenEveryAlbumAndSeedsTheCatalogueOnce() throws Exception {
		// AppHost.launch, split where onCreate has run and its posted billing set-up has not
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage supplies the intent a launcher would send, so the activity
		// sees a normal cold start.
		ActivityController<ClassicMusicActivity> first = Robolectric.buildActivity(
				ClassicMusicActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
		// The splash is the first child of the content frame and its first child is the icon; a
		// different layout makes these casts throw ClassCastException.
		ViewGroup splash = (ViewGroup) ((ViewGroup) first.get().findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals(R.drawable.icon, shadowOf(((ImageView) splash.getChildAt(0)).getDrawable())
				.getCreatedFromResId());
		// The remaining lifecycle steps run in the order Android calls them; only after this can
		// the deferred set-up and the album grid appear.
		first.start().postCreate(null).resume().visible();
		waitForTiles(first.get());
		assertTiles(first.get());
		// Authors, biographies and tracks, in rowCounts' table order: 6, 6 and 69 rows.
		assertEquals(Arrays.asList(6L, 6L, 69L), rowCounts(first.get()));

		// The second launch uses the same database, so equal counts show that seeding added no
		// rows a second time.
		first.pause().stop().destroy();
		ClassicMusicActivity second = AppHost.launch().get();
		waitForTiles(second);
		assertTiles(second);
		assertEquals(Arrays.asList(6L, 6L, 69L), rowCounts(second));
	}

	private static void assertTiles(ClassicMusicActivity activity) {
		ViewGroup grid = grid(activity);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			String name = name(tile);
			names.add(name);
			// The tile's name is the failure message, so a wrong icon or button points at its
			// album.
			assertEquals(name, IconResolver.iconFor(name), shadowOf(((ImageView) tile
					.findViewById(R.id.albumIcon)).getDrawable()).getCreatedFromResId());
			// only the free album and the favourites can be played from their tile
			assertEquals(name, i == 0 || i == 6 ? View.VISIBLE : View.INVISIBLE,
					tile.findViewById(R.id.btnPlayAlbum).getVisibility());
		}
		assertEquals(ALBUMS, names);
	}

	/** Launches the app and waits for its albums screen. */
	static ActivityController<ClassicMusicActivity> launchToAlbums() throws Exception {
		ActivityController<ClassicMusicActivity> controller = AppHost.launch();
		waitForTiles(controller.get());
		return controller;
	}

	static void waitForTiles(ClassicMusicActivity activity) throws InterruptedException {
		// Requires all 7 children, so a partly filled grid does not end the wait; the null check
		// guards the child count.
		AppHost.waitFor("the album tiles", 20000, () -> activity.getCurrentView() instanceof AlbumGridScreen
				&& grid(activity) != null && grid(activity).getChildCount() == ALBUMS.size());
	}

	static ViewGroup grid(ClassicMusicActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.albumGrid);
	}

	static String name(View tile) {
		return ((TextView) tile.findViewById(R.id.albumName)).getText().toString();
	}

	/** Rows in authors, biographies and tracks. */
	static List<Long> rowCounts(ClassicMusicActivity activity) {
		// Opened through the app's own DatabaseHelper, so the counts come from the database the
		// activity seeded.
		SQLiteDatabase db = DatabaseHelper.getInstance(activity).getReadableDatabase();
		List<Long> counts = new ArrayList<Long>();
		for (String table : new String[] { "authors", "biographies", "tracks" }) {
			// queryNumEntries runs a COUNT(*) on the table.
			counts.add(DatabaseUtils.queryNumEntries(db, table));
		}
		return counts;
	}

	/** Ids of the albums the authors table holds as free. */
	static List<Integer> freeInDatabase(ClassicMusicActivity activity) {
		SQLiteDatabase db = DatabaseHelper.getInstance(activity).getReadableDatabase();
		List<Integer> ids = new ArrayList<Integer>();
		// Any positive value in free counts as free; try-with-resources closes the cursor even if
		// a read fails.
		try (android.database.Cursor c = db.rawQuery("SELECT _id FROM authors WHERE free > 0", null)) {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		}
		return ids;
	}
}
