/*
 * Runs under Robolectric's native graphics mode so the decor view draws real pixels into a bitmap.
 * AppHost.prepare has to run before AppHost.launch. The wait needs both the album grid as the
 * current view and a non-null album list, because the loop that follows reads that list straight
 * away.
 */
package ctb.net.classicmusicformommies;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ctb.iab.models.Author;
import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.player.AlbumGridScreen;

/**
 * The start command: runs the app in its host until the albums screen shows, prints what it
 * shows and writes a picture of the window to target/albums.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		ClassicMusicActivity activity = AppHost.launch().get();
		AppHost.waitFor("the albums screen", 20000, () -> activity.getCurrentView() instanceof AlbumGridScreen
				&& activity.albums != null);
		System.out.println("Albums screen:");
		for (Author album : activity.albums) {
			System.out.println("  " + album.getName() + (album.getFree() ? " (free)" : " (locked)"));
		}
		System.out.println("  Favorites");
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the window must already be measured
		// when the wait ends; for PNG the quality argument of 100 has no effect, since the format
		// is lossless.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so it resolves against the working directory the tests run in.
		File png = new File("target/albums.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
