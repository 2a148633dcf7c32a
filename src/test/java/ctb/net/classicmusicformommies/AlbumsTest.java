/*
 * Drives the real activity under Robolectric. Each test starts from AppHost.prepare, launches to
 * the albums grid, clicks a tile or its play control, then spins the main looper through
 * AppHost.waitFor until the expected screen appears. The first test opens the free album by its
 * tile and then, after a fresh launch, the favourites tile. The second test also checks that the
 * service reports playing.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import archive.FileUtils;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.player.MusicPlayerScreen;
import ctb.net.classicmusicformommies.service.MusicService;

/** Job 2: an unlocked tile opens its album in the player; its play control also plays it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	@Test
	public void unlockedTilesOpenTheirAlbumInThePlayer() throws Exception {
		ActivityController<ClassicMusicActivity> first = LaunchTest.launchToAlbums();
		ClassicMusicActivity activity = first.get();
		LaunchTest.grid(activity).getChildAt(0).performClick();
		// Nine is the track count the test expects album 1 to have once its archive is unpacked
		// and read.
		AppHost.waitFor("the free album in the player", 20000, () -> activity.getCurrentView()
				instanceof MusicPlayerScreen && activity.tracks != null && activity.tracks.size() == 9);
		assertEquals(1, activity.getCurrentAlbum().getId());
		assertTrue("archive unpacked", FileUtils.isAlbumDownloaded(1, activity));

		first.pause().stop().destroy();
		ClassicMusicActivity second = LaunchTest.launchToAlbums().get();
		// Index 6 is the seventh tile; refresh appends favourites last, so this check needs six
		// albums before it.
		LaunchTest.grid(second).getChildAt(6).performClick();
		AppHost.waitFor("the favourites in the player", 20000,
				() -> second.getCurrentView() instanceof MusicPlayerScreen);
		assertEquals(101, second.getCurrentAlbum().getId());
	}

	@Test
	public void playControlOpensTheFreeAlbumAndPlaysItsFirstTrack() throws Exception {
		ClassicMusicActivity activity = LaunchTest.launchToAlbums().get();
		LaunchTest.grid(activity).getChildAt(0).findViewById(R.id.btnPlayAlbum).performClick();
		// playerState is private to MusicService, so it is read through reflection and its string
		// form is compared to Playing.
		Field state = MusicService.class.getDeclaredField("playerState");
		state.setAccessible(true);
		AppHost.waitFor("the first track playing", 20000, () -> {
			try {
				return activity.getCurrentView() instanceof MusicPlayerScreen
						&& "Playing".equals(String.valueOf(state.get(AppHost.service)));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(1, activity.getCurrentAlbum().getId());
		assertEquals(14, activity.getCurrentTrack().getId());
	}
}
