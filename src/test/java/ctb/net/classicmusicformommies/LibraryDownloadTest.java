/*
 * Each test gets a JDK HttpServer on a random loopback port and drives the download library's
 * tasks against it, reading results through small callback objects. Every handler serves slices of
 * the same 5000-byte body. The /range handler records each Range header so tests can check what
 * the client asked for. The /stalls handler holds back all but 1000 bytes until the release latch
 * opens. tearDown opens that latch before stopping the server.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import archive.ErrorCode;
import archive.ZipExtractor;
import ctb.iab.Utils;
import download.ContentLengthTask;
import download.DownloadController;
import download.DownloadTask;
import download.FileDownloadTask;
import download.model.*;
import objects.ProgressInfo;

/** The download library's calls, as a caller uses them, against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadTest {

	/**
	 * setUp fills it with i * 7 cut to a byte, so index 40 holds 280, stored as 24; a chunk copied
	 * from the wrong offset therefore fails the byte-for-byte comparisons.
	 */
	private final byte[] body = new byte[5000];
	/**
	 * Handler threads add to it while the test thread reads it, hence a copy-on-write list.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * One countDown frees the stalled handler; the second countDown in tearDown leaves the count
	 * at zero and has no further effect.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		// Port 0 lets the system pick a free port, which is read back when base is built; a
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sized", ex -> send(ex, 200, body.length, body));
		// A length of 0 makes HttpServer send the body chunked, so the response carries no
		// Content-Length.
		server.createContext("/unsized", ex -> send(ex, 200, 0, body));
		server.createContext("/missing", ex -> send(ex, 404, 9, "not found".getBytes()));
		server.createContext("/range", ex -> { // answers bytes n..end of a "bytes=n-total" request
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// For "bytes=2000-5000" the regex keeps 2000, and the reply is status 206 with the
			// 3000 bytes from body[2000] on.
			int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			send(ex, 206, body.length - from, Arrays.copyOfRange(body, from, body.length));
		});
		server.createContext("/stalls", ex -> { // 1000 bytes, then the rest once released
			// Declares the full 5000 bytes but writes only 1000, so the client is left waiting in
			// mid-body.
			ex.sendResponseHeaders(206, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body, 0, 1000);
			os.flush();
			try {
				// The wait is limited to 10 seconds, so the handler thread ends even if no test
				// releases it.
				release.await(10, TimeUnit.SECONDS);
				os.write(body, 1000, body.length - 1000);
			} catch (InterruptedException | IOException e) {
				// the client went away
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Releases any stalled handler first; stop(0) then closes the server without waiting for
		// exchanges to finish.
		release.countDown();
		server.stop(0);
	}

	private static void send(com.sun.net.httpserver.HttpExchange ex, int status, long length,
			byte[] data) throws IOException {
		// Headers must be sent before the body; closing the body stream completes the exchange.
		ex.sendResponseHeaders(status, length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private DownloadRequest contentLength(String url) throws Exception {
		// A one-element array lets the anonymous controller pass its request out, because a local
		// captured by the inner class must be effectively final.
		DownloadRequest[] got = new DownloadRequest[1];
		TrackItem item = new TrackItem(url, 7);
		// A preset duration of 99 makes it visible whether the task overwrote it with the content
		// length or with -1.
		item.setDuration(99);
		new ContentLengthTask(new DownloadController() {
			public void setRequest(DownloadRequest request) { got[0] = request; }
			public void getItems() { }
		}).start(item);
		AppHost.waitFor("content length of " + url, 10000, () -> got[0] != null);
		return got[0];
	}

	@Test
	public void contentLengthBecomesTheItemsDuration() throws Exception {
		DownloadRequest ok = contentLength(base + "/sized");
		assertEquals(DownloadStatus.DOWNLOADED, ok.getStatus());
		// The Content-Length of 5000 replaced the preset 99.
		assertEquals(body.length, ok.getTrack().getDuration());
	}

	@Test
	public void contentLengthFailuresLeaveMinusOne() throws Exception {
		DownloadRequest unsized = contentLength(base + "/unsized");
		assertEquals(ErrorCode.GENERAL, unsized.getError());
		// A chunked reply, a host that cannot be reached and a 404 each give their own error code,
		// and each sets the duration to -1, not 99.
		assertEquals(-1, unsized.getTrack().getDuration());
		DownloadRequest offline = contentLength("http://nowhere.example/a.zip");
		assertEquals(ErrorCode.NO_INTERNET_CONNECTION, offline.getError());
		assertEquals(-1, offline.getTrack().getDuration());
		DownloadRequest missing = contentLength(base + "/missing");
		assertEquals(ErrorCode.HTTP_ERROR, missing.getError());
		assertEquals(-1, missing.getTrack().getDuration());
	}

	/**
	 * Takes the place of android.view.View within this class; done is volatile so the polling
	 * condition sees the value the task's callback writes.
	 */
	private static class View implements DownloadView {
		final List<Integer> progress = new ArrayList<>();
		volatile DownloadRequest done;
		public void startDownload(DownloadRequest request) { done = request; }
		public void updateProgress(ProgressInfo p) { progress.add(p.getProgress()); }
	}

	private File cached(String name) throws IOException {
		return new File(Utils.getCacheFolder(RuntimeEnvironment.getApplication()), name);
	}

	/**
	 * Writes the first 2000 bytes of the body, as an interrupted download would have left them.
	 */
	private File partial(String name) throws IOException {
		File file = cached(name);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(body, 0, 2000);
		}
		return file;
	}

	private View download(TrackItem item) throws Exception {
		View view = new View();
		new FileDownloadTask(view, RuntimeEnvironment.getApplication()).start(item);
		AppHost.waitFor("download of " + item.getLabel(), 10000, () -> view.done != null);
		return view;
	}

	@Test
	public void fileDownloadResumesWithRangeThenKnowsItIsWhole() throws Exception {
		File file = partial("42.zip");
		TrackItem item = new TrackItem(base + "/range", 42);
		// With the full size known and 2000 bytes on disk, the task asks only for the rest:
		// bytes=2000-5000.
		item.setDuration(body.length);
		View view = download(item);

		assertEquals(Arrays.asList("bytes=2000-5000"), ranges);
		assertEquals(DownloadStatus.DOWNLOADED, view.done.getStatus());
		// The request's data carries the path of the finished file.
		assertEquals(file.getAbsolutePath(), new String(view.done.getData()));
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertEquals(100, (int) view.progress.get(view.progress.size() - 1));

		// With all 5000 bytes on disk, a second run reports that the file is already there without
		// a new request, so ranges still holds one entry.
		assertEquals(DownloadStatus.ALLREADY_DOWNLOADED, download(item).done.getStatus());
		assertEquals(1, ranges.size());
	}

	@Test
	public void fileDownloadKeepsOnlyTheTracksOwnBytes() throws Exception {
		// Size unknown and nothing on disk yet: the whole file is fetched.
		assertEquals(DownloadStatus.DOWNLOADED, download(new TrackItem(base + "/range", 44)).done.getStatus());
		// With no size known the request is open-ended from byte 0.
		assertEquals(Arrays.asList("bytes=0-"), ranges);
		assertArrayEquals(body, Files.readAllBytes(cached("44.zip").toPath()));

		// A 200 answer to the range request is the whole file: it replaces the part on disk.
		File whole = partial("45.zip");
		TrackItem sized = new TrackItem(base + "/sized", 45);
		sized.setDuration(body.length);
		// /sized ignores Range and answers 200 with all 5000 bytes, so the file must end up as
		// exactly the body, not 2000 + 5000 bytes.
		assertEquals(DownloadStatus.DOWNLOADED, download(sized).done.getStatus());
		assertArrayEquals(body, Files.readAllBytes(whole.toPath()));

		// An error answer is no download, and the part on disk stays as it was.
		File kept = partial("46.zip");
		TrackItem missing = new TrackItem(base + "/missing", 46);
		missing.setDuration(body.length);
		DownloadRequest failed = download(missing).done;
		assertEquals(DownloadStatus.NOT_DOWNLOADED, failed.getStatus());
		assertEquals(ErrorCode.HTTP_ERROR, failed.getError());
		// Still the 2000 bytes partial() wrote.
		assertEquals(2000, kept.length());
	}

	@Test
	public void taskKeysOfOneTaskAndAlbumMeetInHashedSets() {
		FileDownloadTask task = new FileDownloadTask(new View(), RuntimeEnvironment.getApplication());
		Set<TaskKey> keys = new HashSet<>(List.of(new TaskKey(task, 1)));
		// Equal task and album id must give equal keys with equal hashes, or the set lookup would
		// miss.
		assertTrue(keys.contains(new TaskKey(task, 1)));
		assertFalse(keys.contains(new TaskKey(task, 2)));
	}

	@Test
	public void fileDownloadCancelKeepsThePartialFile() throws Exception {
		TrackItem item = new TrackItem(base + "/stalls", 43);
		item.setDuration(body.length);
		View view = new View();
		FileDownloadTask task = new FileDownloadTask(view, RuntimeEnvironment.getApplication());
		task.start(item);
		// Progress means the first bytes arrived; the server is now blocked on the latch, so the
		// cancel lands mid-download.
		AppHost.waitFor("first bytes", 10000, () -> !view.progress.isEmpty());
		task.cancelTask(false);
		// Released only after the cancel, so any bytes written to disk must come from the first
		// 1000.
		release.countDown();
		AppHost.waitFor("task end", 10000, () -> task.getStatus() == AsyncTask.Status.FINISHED);

		long kept = cached("43.zip").length();
		// Between 1 and 1000 bytes: what arrived before the cancel stays on disk, and done stays
		// null because no result was reported.
		assertTrue("kept " + kept, kept > 0 && kept <= 1000);
		assertNull(view.done);
	}

	@Test
	public void downloadTaskUnpacksTheAssetArchiveInSteps() throws Exception {
		// The activity is built but not created; it serves only as the task's context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		File target = cached("1");
		List<Integer> steps = new ArrayList<>();
		DownloadResult[] result = new DownloadResult[1];
		new DownloadTask(new DownloadUi() {
			public void showResult(DownloadResult r) { result[0] = r; }
			public void showProgress(ProgressInfo p) { steps.add(p.getProgress()); }
		}, activity).start(new FileTask("file://1.zip", target.getPath(), 1));
		AppHost.waitFor("unzip", 10000, () -> result[0] != null);

		assertTrue(result[0].isSuccess());
		assertEquals(1, result[0].getAlbumId());
		// The unpack reports exactly these six progress values in this order.
		assertEquals(Arrays.asList(10, 20, 40, 60, 85, 100), steps);
		// The archive's entries are unpacked under the target folder, e.g. 1/20.m4a.
		assertTrue(new File(target, "1/20.m4a").length() > 0);
	}

	@Test
	public void zipExtractorRefusesEntriesOutsideTheTarget() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = new File(dir, "evil.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry's path climbs out of out into dir; the test passes only if unzip throws
			// IOException and dir gets no evil.txt.
			zos.putNextEntry(new ZipEntry("../evil.txt"));
			zos.write(1);
		}
		File target = new File(dir, "out");
		try {
			ZipExtractor.getInstance().unzip(zip.getPath(), target.getPath());
			fail("an entry outside the target was unpacked");
		} catch (IOException expected) {
			assertFalse(new File(dir, "evil.txt").exists());
		}
	}
}
