/*
 * Drives the albums screen through Robolectric to check that buying the full product never unlocks
 * albums. An unpaid purchase ends with the billing helper disposed and no alert. A missing
 * inventory brings the cannot-connect alert while the free album still plays. An owned purchase is
 * refused after a request to the ServiceStandIn on loopback. Each test launches via LaunchTest,
 * reads private state by reflection with field, and ends with assertLocked, which compares the
 * album list and the database.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ctb.net.classicmusicformommies.activity.ClassicMusicActivity;
import ctb.net.classicmusicformommies.activity.Screen;
import ctb.net.classicmusicformommies.player.AlbumGridScreen;
import ctb.net.classicmusicformommies.player.MusicPlayerScreen;
import ctb.sdk.core.iab.billing.BillingHelper;
import ctb.sdk.core.iab.billing.Purchase;
import standin.ServiceStandIn;

/** Job 8: purchases fail unpaid, an owned purchase is refused by the check, no billing alerts. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Product id of the full unlock; it appears both as the owned purchase's SKU and inside its
	 * JSON body.
	 */
	private static final String FULL = "classicalmusicformommies.full";
	private ServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void unpaidPurchasesFromTileAndBuyAllUnlockNothing() throws Exception {
		ActivityController<ClassicMusicActivity> first = LaunchTest.launchToAlbums();
		// Taken before the clicks so that the same billing manager can be inspected after its
		// helper is disposed.
		Object billing = field(first.get(), "billingManager");
		first.get().findViewById(R.id.btnBuyAll).performClick();
		// Draining the main looper lets the first click's posted work run before the second click
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		first.get().findViewById(R.id.btnBuyAll).performClick();
		// the dispose it posted spins on the main thread while billing is busy
		assertFalse("billing left busy: the app would hang", (Boolean) field(billing, "busy"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNoAlert();
		// The helper field is null after dispose, which shows that the failed flow released
		// billing.
		assertNull("billing disposed", field(billing, "helper"));
		assertLocked(first.get());

		// The first activity is torn down fully, so the tile path is checked on a new activity and
		// a new billing manager.
		first.pause().stop().destroy();
		ClassicMusicActivity activity = LaunchTest.launchToAlbums().get();
		billing = field(activity, "billingManager");
		// Child 1 is a locked album tile; child 0 is the free one, as assertLocked expects.
		View locked = LaunchTest.grid(activity).getChildAt(1);
		locked.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the purchase flow ran: its failure disposed the billing helper
		assertNull(field(billing, "helper"));
		assertNoAlert();
		assertTrue(activity.getCurrentView() instanceof AlbumGridScreen);
		assertEquals(View.INVISIBLE, locked.findViewById(R.id.btnPlayAlbum).getVisibility());
		assertLocked(activity);
	}

	@Test
	public void withoutInventoryBillingSaysItCannotConnectAndCloseGoesOn() throws Exception {
		ClassicMusicActivity activity = LaunchTest.launchToAlbums().get();
		// Clearing the private inventory by reflection and restarting the albums screen makes the
		// tiles build without purchase data.
		Field inventory = ClassicMusicActivity.class.getDeclaredField("inventory");
		inventory.setAccessible(true);
		inventory.set(activity, null);
		activity.startView(Screen.ALBUMS_SCREEN, true);
		LaunchTest.waitForTiles(activity);

		activity.findViewById(R.id.btnBuyAll).performClick();
		// The buy-all button and a locked tile must each show the same alert, and closing it must
		// bring the tiles back.
		closeCannotConnect(activity);
		LaunchTest.grid(activity).getChildAt(1).performClick();
		closeCannotConnect(activity);
		// The free tile needs no billing, so it still opens the player within 20 s.
		LaunchTest.grid(activity).getChildAt(0).performClick();
		AppHost.waitFor("the free album in the player", 20000,
				() -> activity.getCurrentView() instanceof MusicPlayerScreen);
	}

	@Test
	public void ownedPurchaseGoesToTheServerCheckWhichRefusesIt() throws Exception {
		server = new ServiceStandIn(new SecretKeySpec(new byte[16], "AES"));
		server.start();
		// Makes the billing helper report the full product as already owned, so buying leads to
		// the server check rather than a purchase flow.
		BillingHelper.setOwnedForTest(new Purchase(FULL, "order-1",
				"{\"orderId\":\"order-1\",\"productId\":\"" + FULL + "\"}", "signature"));
		ActivityController<ClassicMusicActivity> first = LaunchTest.launchToAlbums();
		first.get().findViewById(R.id.btnBuyAll).performClick();
		waitForRefusal();
		// Each refused attempt makes one timestamp request: one after buy-all here, two after the
		// tile attempt.
		assertEquals(1, server.timestampRequests());
		assertLocked(first.get());

		first.pause().stop().destroy();
		ClassicMusicActivity activity = LaunchTest.launchToAlbums().get();
		LaunchTest.grid(activity).getChildAt(2).performClick();
		waitForRefusal();
		assertEquals(2, server.timestampRequests());
		assertEquals(0, server.purchaseChecks());
		Thread.sleep(2000); // an unlock would go through the task runner, which polls each second
		shadowOf(Looper.getMainLooper()).idle();
		assertLocked(activity);
	}

	private static void closeCannotConnect(ClassicMusicActivity activity) throws Exception {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Can't connect to Google In App Service", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		LaunchTest.waitForTiles(activity);
		assertFalse(alert.isShowing());
	}

	private static void waitForRefusal() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so a showing progress dialog is skipped and the wait
		// lasts until the refusal alert shows, for up to 30 s.
		AppHost.waitFor("the refusal", 30000, () -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && !(alert instanceof ProgressDialog) && alert.isShowing();
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The purchase could not be verified.", shadowOf(alert).getMessage());
		// Closing the refusal with its neutral button means the next step starts with no dialog
		// open.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	private static void assertNoAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A progress dialog or a dismissed alert counts as no alert; only a showing message alert
		// fails.
		assertTrue(alert == null || alert instanceof ProgressDialog || !alert.isShowing());
	}

	/** Only the free album is unlocked, on screen and in the authors table. */
	private static void assertLocked(ClassicMusicActivity activity) throws Exception {
		// The database must list album 1 alone as free, and in memory only index 0 may return true
		// from getFree.
		assertEquals(Collections.singletonList(1), LaunchTest.freeInDatabase(activity));
		for (int i = 0; i < activity.albums.size(); i++) {
			assertEquals(i == 0, activity.albums.get(i).getFree());
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
