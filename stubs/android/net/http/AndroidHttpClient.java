// Stand-in for the platform HTTP client helper, which the Android level the tests run on no
// longer has: a client that sends a given User-Agent, built on the served Apache HttpClient.
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient(String userAgent) {
		super();
		HttpProtocolParams.setUserAgent(getParams(), userAgent);
	}

	/** A new client whose requests carry the given User-Agent. */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * The entity's content, unzipped when its Content-Encoding is gzip; null when there is
	 * no entity or no content. At the end of the unzipped data the rest of the raw stream is
	 * read away, so that the client's connection is released as it is for plain content.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		InputStream content = entity.getContent();
		if (content == null) {
			return null;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue() != null
				&& encoding.getValue().toLowerCase(Locale.ROOT).indexOf("gzip") >= 0) {
			return new UnzippedStream(content);
		}
		return content;
	}

	private static class UnzippedStream extends GZIPInputStream {

		private final InputStream raw;

		UnzippedStream(InputStream raw) throws IOException {
			super(raw);
			this.raw = raw;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			int count = super.read(buffer, offset, length);
			if (count == -1) {
				byte[] rest = new byte[256];
				while (raw.read(rest) != -1) {
					// the gzip trailer is read; reaching the raw end frees the connection
				}
			}
			return count;
		}
	}
}
