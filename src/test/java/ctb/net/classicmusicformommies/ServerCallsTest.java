/*
 * Checks the crash reporter and the purchase verification task against a ServiceStandIn on
 * loopback that shares the test's AES key. crash installs an ErrorReporter as a thread's
 * uncaught-exception handler and waits for its callback. queued reads the single record the
 * reporter keeps in the app's cache folder, and verify runs a PurchaseVerifyTask and parses its
 * one result. Each test starts the server itself, so a crash reported before the start takes the
 * offline path; tearDown stops the server.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctb.a.a.report.ErrorReporter;
import ctb.crypto.ReportSettings;
import ctb.crypto.KeyInfo;
import ctb.iab.Utils;
import ctb.purchase.PurchaseVerifyTask;
import ctb.purchase.data.PurchaseData;
import ctb.purchase.data.VerificationResult;
import standin.ServiceStandIn;

/** The crash reporter and the purchase check against the servers' stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private final SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
	private final ServiceStandIn server = new ServiceStandIn(key);

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lets a thread die of the crash with an ErrorReporter as its handler; returns whether it was sent. */
	private boolean crash(Throwable crash) throws Exception {
		// Stays null until the reporter's callback runs, which is how the wait knows that a result
		// arrived.
		AtomicReference<Boolean> sent = new AtomicReference<>();
		ErrorReporter reporter = new ErrorReporter(new ReportSettings(RuntimeEnvironment.getApplication(),
				"Player", "2.5", new KeyInfo(key, 12), "agent", (ok, t, e) -> sent.set(ok)), null);
		// The thread dies of the given crash, so the handler receives it as an uncaught exception.
		Thread thread = new Thread(() -> { throw (RuntimeException) crash; });
		thread.setUncaughtExceptionHandler(reporter);
		thread.start();
		// Reporting finishes off the test thread; the callback is given up to 20 s.
		AppHost.waitFor("crash report", 20000, () -> sent.get() != null);
		return sent.get();
	}

	private JSONObject queued() throws Exception {
		File file = new File(Utils.getCacheFolder(RuntimeEnvironment.getApplication()), "error.ctb");
		JSONArray records = new JSONArray(new String(Files.readAllBytes(file.toPath())));
		// Exactly one record is expected, even after the same crash has been reported twice.
		assertEquals(1, records.length());
		return records.getJSONObject(0);
	}

	@Test
	public void crashIsQueuedUntilTheServerTakesItThenMarkedSent() throws Exception {
		RuntimeException boom = new IllegalStateException("boom at play");
		// With the server not yet started the report fails and stays queued with sent false.
		assertFalse(crash(boom));
		assertFalse(queued().getBoolean("sent"));

		server.start();
		assertTrue(crash(boom));
		assertEquals(1, server.reports().size());
		JSONObject report = new JSONArray(server.reports().get(0)).getJSONObject(0);
		assertTrue(report.toString(), report.getString("name").contains("boom at play"));
		// The report name carries both the crash message and the version given to ReportSettings.
		assertTrue(report.toString(), report.getString("name").contains("2.5"));
		assertTrue(queued().getBoolean("sent"));

		// A crash equal to one already sent is not sent again, so the server's report count stays
		// at one.
		assertFalse("an equal crash already sent went again", crash(boom));
		assertEquals(1, server.reports().size());
	}

	private JSONObject verify(KeyInfo keyInfo) throws Exception {
		AtomicReference<VerificationResult> result = new AtomicReference<>();
		PurchaseData purchase = new PurchaseData("{\"productId\":\"all\",\"orderId\":\"o-1\"}",
				"sig", null, "all");
		// The callback stores the VerificationResult; the wait below polls until it is set.
		new PurchaseVerifyTask(result::set, keyInfo).execute(new PurchaseData[] { purchase });
		AppHost.waitFor("verification", 20000, () -> result.get() != null);
		assertEquals(1, result.get().getResults().size());
		return new JSONObject((String) result.get().getResults().get(0));
	}

	@Test
	public void purchaseCheckIsRefusedWithAnyKey() throws Exception {
		server.start();
		JSONObject checked = verify(new KeyInfo(key, 12));
		assertEquals(1, server.purchaseChecks());
		assertFalse(checked.getBoolean("valid"));
		assertEquals("o-1", checked.getString("orderId"));

		// A KeyInfo without a key is refused too; the timestamp count of two shows that both
		// checks made a timestamp request.
		assertFalse(verify(new KeyInfo(null, 0)).getBoolean("valid"));
		assertEquals(2, server.timestampRequests());
	}
}
