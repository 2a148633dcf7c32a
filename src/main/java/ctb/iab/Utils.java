/*
 * Static helpers for logging, hex and MD5 encoding, stream reading, files in the app's external
 * cache folder, and duration formatting. Every log helper is skipped when debug is false and
 * otherwise goes through buildLogMessage, which reuses one shared StringBuilder under the class
 * lock. The file helpers first call getCacheFolder, which throws IOException unless external
 * storage reports mounted, then resolve the name inside that folder. formatDuration builds
 * "hh:mm:ss" and trims it with afterColon or stripTimePrefix according to the CutMode.
 */
package ctb.iab;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;

public class Utils {
	
	
	/**
	 * Tag passed to each android Log call made by the log helpers.
	 */
	public static String TAG = "CTB";

    protected static final char[] HEX_CHARS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    
    /**
     * Shared buffer reused by buildLogMessage; it is only touched inside that synchronized method,
     * so concurrent log calls cannot interleave their text.
     */
    private final static StringBuilder builder = new StringBuilder();
    
    

    
    /**
     * Global switch checked by each log helper; when false, no message is built or written.
     */
    public static boolean debug = true;
    
    
    
    public static void logError(Class source, Throwable e, String... parts){
    	if(debug)
    		Log.e(TAG, buildLogMessage(source, parts), e);
    }
    
    public static void logDebug(Class source, String... parts){
    	if(debug)
    		Log.d(TAG, buildLogMessage(source, parts));
    }
    
    public static void logInfo(Class source, String... parts){
    	if(debug)
    		Log.i(TAG, buildLogMessage(source, parts));
    }
    
    public static void logWarning(Class source, String... parts){
    	if(debug)
    		Log.w(TAG, buildLogMessage(source, parts));
    }
    
    public static void logErrorMessage(Class source,String... parts){
    	if(debug)
    		Log.e(TAG, buildLogMessage(source, parts));
    }
    
    /**
     * Clears the shared builder, then writes "SimpleName| " when a source is given, followed by
     * each part with no separator, so Utils.class with "a" and "b" gives "Utils| ab". A null
     * source or a null parts array is skipped, not thrown on.
     */
    public static synchronized String buildLogMessage(Class source,String... parts){
    	builder.setLength(0);
    	if(source != null)
    		builder.append(source.getSimpleName()).append("| ");
    	if(parts != null)
    		for (String msg : parts) {
    			builder.append(msg);
    		}
		return builder.toString();
    }
    
    
    /**
     * Each byte becomes two uppercase hex digits, high nibble first; masking with 0xFF keeps
     * negative bytes in range, so -1 becomes "FF".
     */
    public static String toHex(byte[] b) {
        char[] hexChars = new char[b.length * 2];
        for (int j = 0; j < b.length; j++) {
            int v = b[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
    

    
    /**
     * Reads until the stream reports -1 and returns every byte read; the input stream is left open
     * for the caller to close.
     */
    public static byte[] readAll(InputStream is) throws IOException{
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buff = new byte[1024];
    	int count;
    	
    	while((count = is.read(buff)) != -1){
    		baos.write(buff, 0, count);
    	}
    	byte[] readAll = baos.toByteArray();
    	if(baos != null){
    		try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return readAll;
    }

    
    /**
     * Inverse of toHex: each pair of characters is parsed as a base-16 value, so "0aFF" gives {10,
     * -1} because the byte cast maps 255 to -1. Odd lengths are rejected up front, and a non-hex
     * pair throws NumberFormatException.
     */
    public static byte[] fromHex(String hex){
    	if (hex.length() % 2 != 0) { 
            throw new IllegalArgumentException( 
                    "Input string must contain an even number of characters");
            }
            final byte[] result = new byte[hex.length()/2]; 
            final char[] enc = hex.toCharArray(); 
            for (int i=0; i < enc.length; i+=2) { 
              StringBuilder curVal = new StringBuilder(2); 
              curVal.append(enc[i]).append(enc[i+1]); 
              result[i/2] = (byte) Integer.parseInt(curVal.toString(), 16); 
            } 
            return result;
      }
    
    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits; any exception is swallowed and yields an empty string.
     */
    public static String md5(String s) {
	    try {
	        MessageDigest digest = java.security.MessageDigest.getInstance("md5");
	        digest.update(s.getBytes());
	        byte[] messageDigest = digest.digest();
	        
	        StringBuilder hexString = new StringBuilder();
	        for (int i=0; i<messageDigest.length; i++)
	        	hexString.append(String.format("%02X", messageDigest[i]));
	        return hexString.toString().toLowerCase();

	    } catch (Exception e) {
	    }

	    return "";
	}
    
    
    public static File resolveFile(File parent, String name){
    	return new File(parent, name);
    }



    /**
     * Throws IOException when the external storage state does not contain MEDIA_MOUNTED; otherwise
     * returns the context's external cache directory.
     */
    public static File getCacheFolder(Context c) throws IOException{
    	String state = Environment.getExternalStorageState();
		if(!state.contains(Environment.MEDIA_MOUNTED)){
			Log.w("TEST", "getCashFolder() no sd card");
			throw new IOException("NO SD CARD");
		}
    	return c.getExternalCacheDir();
    }
    
    
    /**
     * Copies the named asset into the cache folder once and returns its absolute path; a file
     * already present is returned without recopying.
     */
    public static String extractAsset(Context c, String assetName) throws IOException{
    	File cacheFolder = getCacheFolder(c);
		File out = resolveFile(cacheFolder, assetName);
    	if(!out.exists()){
    		try {
				InputStream is = c.getAssets().open(assetName);
				FileOutputStream fos = new FileOutputStream(out);
	    		byte[] buff = new byte[1024];
	    		int count;
	    		
	    		while((count = is.read(buff)) != -1){
	    			fos.write(buff, 0, count);
	    		}
	    		fos.close();
	    		is.close();
	    		return out.getAbsolutePath();
			} catch (Exception e) {
				// A partial copy would pass the exists check next time.
				out.delete();
				// Any copy failure, including IOException, reaches the caller as an unchecked
				// RuntimeException.
				throw new RuntimeException(e);
			}
    	}
    	return out.getAbsolutePath();
	}
    
    /**
     * Writes data in the default charset, appending or truncating according to the flag; the
     * finally block closes both streams again when a write fails before they were closed.
     */
    public static void writeFile(Context c, String data,  String fileName, boolean append) throws IOException{
		File cacheFolder = getCacheFolder(c);
		File out = resolveFile(cacheFolder, fileName);
			FileOutputStream fos = null;
			OutputStreamWriter osw = null;
			try {
				fos = new FileOutputStream(out,append);
				osw = new OutputStreamWriter(fos);
	    		osw.append(data);
	    		osw.flush();
	    		osw.close();
	    		fos.close();
	    	} catch (FileNotFoundException e) {
	    		throw e;
			} catch (IOException e) {
				throw e;
			} finally{
				try {
					if(osw != null)
						osw.close();
					if(fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
	}
    
    
    
    /**
     * Returns the whole cache file as a default-charset String; a missing file is first created
     * empty, so the result is an empty string rather than an error.
     */
    public static String readFile(Context c, String fromFile) throws IOException{
    	File cacheFolder = getCacheFolder(c);
		File out = resolveFile(cacheFolder, fromFile);
		if(!out.exists())
			out.createNewFile();
		FileInputStream fis = new FileInputStream(out);
		String data = null;
		try {
			byte[] inputStreamToByte = readAll(fis);
			data = new String(inputStreamToByte);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally{
			if(fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return data;
	}
    
    /**
     * Splits milliseconds into hours, minutes and seconds, each padded to two digits, so 3,725,000
     * ms gives "01:02:05". Hours are not wrapped and can run past two digits.
     */
    public static String formatDuration(long duration, CutMode cutMode){
    	int m = (int) (duration / 1000 / 60) % 60;
    	int s = (int) (duration / 1000) % 60;
    	int h = (int) (duration / 1000 / 60 / 60);
    	String sbuild = h < 10 ? "0"+String.valueOf(h) : String.valueOf(h);
    	sbuild += m < 10 ? ":0"+String.valueOf(m) : ":"+String.valueOf(m);
    	sbuild += s < 10 ? ":0"+String.valueOf(s) : ":"+String.valueOf(s);
    	switch (cutMode) {
    	case CUT_HOURS:
    		// CUT_HOURS drops the text through the first colon, turning "01:02:05" into "02:05".
    		sbuild = afterColon(sbuild);
    		break;
    	case CUT_MINUTES:
    		// CUT_MINUTES drops through the second colon, leaving "05"; with no break it falls
    		// into NORMAL, which only breaks.
    		sbuild = stripTimePrefix(sbuild);
    	case NORMAL:
    	default:
    		break;
    	}
    	return sbuild;
    }
    
	private static String afterColon(String sbuild) {
		return sbuild.substring(sbuild.indexOf(":") +1);
	}
    
	private static String stripTimePrefix(String sbuild) {
		// Applies afterColon twice: "01:02:05" becomes "02:05", then "05".
		return afterColon(sbuild).substring(afterColon(sbuild).indexOf(":") +1);
	}
	
	/**
	 * Reads the digits before the first colon as minutes and converts them to milliseconds, so
	 * "5:30" gives 300000; anything after the colon is ignored, and null gives 0.
	 */
	public static long parseMinutes(String minutes){
		if(minutes != null){
			return Long.parseLong(minutes.split(":")[0])*1000*60;
		} else {
			return 0;
		}
	}	
    
    /**
     * Renders the throwable's stack trace into a String through a StringWriter.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace already writes the whole cause chain.
        e.printStackTrace(pw);
        String stackStr = sw.toString();
        pw.close();
        return stackStr;
    }
    
}
