package ctb.net.classicmusicformommies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.service.MusicService;
import ctb.sdk.core.iab.billing.BillingHelper;

/**
 * The host's part, which a device would do: storage mounted, media the player can open, the real
 * MusicService handed to bindService. Also clears the app's singletons, which outlive a test in
 * one JVM, and drives the main looper while background work runs.
 */
public final class AppHost {

	public static MusicService service;

	private AppHost() {
	}

	public static void prepare() throws Exception {
		clearSingletons();
		BillingHelper.clearOwnedForTest();
		ShadowEnvironment.setExternalStorageState("mounted");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(MusicService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MusicService.class), service.onBind(new Intent()));
	}

	/** Starts the app as the launcher does, from the manifest's launcher intent. */
	public static ActivityController<ClassicMusicActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(ClassicMusicActivity.class, intent).setup();
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	private static void clearSingletons() throws Exception {
		app.runtime.TaskRunner runner = (app.runtime.TaskRunner) read(app.runtime.TaskRunner.class);
		if (runner != null) {
			runner.shutdown();
		}
		Thread ticker = (Thread) read(app.runtime.PeriodicTicker.class);
		if (ticker != null) {
			ticker.interrupt();
		}
		for (Class<?> type : new Class<?>[] { app.runtime.TaskRunner.class,
				app.runtime.PeriodicTicker.class, app.runtime.AppPreferences.class,
				app.runtime.TrackStore.class, app.runtime.SubscriberRegistry.class,
				app.db.DatabaseHelper.class, app.db.AuthorDao.class, app.db.BiographyDao.class,
				app.db.TrackDao.class, ctb.a.a.report.BillingManager.class }) {
			field(type).set(null, null);
		}
	}

	private static Object read(Class<?> type) throws Exception {
		return field(type).get(null);
	}

	private static Field field(Class<?> type) throws Exception {
		Field f = type.getDeclaredField("instance");
		f.setAccessible(true);
		return f;
	}
}
