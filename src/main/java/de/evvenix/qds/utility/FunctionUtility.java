/*
 * Stateless static helpers that callers use one at a time. They cover request building and
 * response reading (query strings, XPath over parsed XML, JSON keys, and reflective String setters
 * that put key names onto model objects), file work on the photo folder trees, and Android system
 * queries. The folder methods walk directories recursively and stop quietly where a listing is
 * null. Counting, saving and removing decide by file name prefix alone, so a temporary photo only
 * becomes kept or gone through saveImages or removeTempImages.
 */
package de.evvenix.qds.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import de.evvenix.qds.view.ImageFileFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Static helpers for requests and responses (query string, XML, JSON, reflection), for the photo
 * folders and for the network state.
 *
 * Photo folders: every .jpg, .jpeg or .png file below a folder is a picture. A picture whose name
 * starts with "sig" is a signature (signatur.jpeg, sig1.jpeg, sig2.jpeg). A photo that is taken
 * but not yet confirmed by its screen is stored with the prefix "temp_"; saveImages keeps it under
 * its name without the prefix, removeTempImages deletes it.
 */
public class FunctionUtility {

	/**
	 * Compared case-sensitively with the start of a name; saveImages cuts exactly these 5
	 * characters, so "temp_3.jpg" becomes "3.jpg".
	 */
	private static final String TEMP_PREFIX = "temp_";

	/**
	 * Compared with the lower-cased file name, so it must stay lower case; "Sig2.JPEG" and
	 * "signatur.jpeg" both count as signatures.
	 */
	private static final String SIGNATURE_PREFIX = "sig";

	/**
	 * Builds "?name=value&..." with names and values URL-encoded as UTF-8 form data (a space
	 * becomes "+"). A null value is sent as an empty value. A null or empty list gives "".
	 */
	public static String getQuery(List<NameValuePair> params) {
		// Null and empty give "" rather than a lone "?", so the result can be appended to a URL
		// either way.
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder query = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				// The first pair gets "?" and later ones "&", because the builder is never empty
				// after the first append; [(a, "x y"), (b, null)] gives "?a=x+y&b=".
				query.append(query.length() == 0 ? "?" : "&");
				query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				query.append("=");
				if (pair.getValue() != null) {
					query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		return query.toString();
	}

	public static Document loadXMLFromString(String xml) throws Exception {
		// A new factory with default settings on each call, so it is not namespace-aware;
		// malformed XML makes parse throw to the caller.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The text of the XPath expression (usually a child element name) relative to node; "" when it
	 * matches nothing.
	 */
	public static String getStringValue(XPath xpath, Node node, String expression) throws XPathExpressionException {
		// For a node-set result evaluate returns the string value of the first matching node, so a
		// child with nested elements yields all of its text joined.
		return xpath.evaluate(expression, node);
	}

	/**
	 * The value of key as a string, or null when the key is missing.
	 */
	public static String getStringValue(JSONObject jsonObject, String key) {
		// The null fallback lets callers tell a missing key from an empty string; a non-string
		// value comes back in its string form.
		return jsonObject.optString(key, null);
	}

	/**
	 * Calls the String setter of model whose name is "set" + key, ignoring case ("QID" calls
	 * setQId). A key without such a setter, and a null model (an end tag before the first row),
	 * are ignored.
	 */
	public static void invoke(Object model, String key, String value) {
		if (model == null) {
			return;
		}
		String setterName = "set" + key;
		// getMethods lists public methods only, inherited ones included, so a non-public setter is
		// never found; the first match in the array's order is called.
		for (Method method : model.getClass().getMethods()) {
			if (method.getName().equalsIgnoreCase(setterName) && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0] == String.class) {
				try {
					// A setter that throws is logged, and the method still returns, so no other
					// overload is tried.
					method.invoke(model, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/**
	 * Zips every file below dir2zip (directories give no entries of their own). Entry names are the
	 * paths relative to baseDir, e.g. "objektdaten_1/Bestand/1.jpg".
	 */
	public static void zipDir(String dir2zip, String zipFile, String baseDir) throws IOException {
		// dir2zip must lie under baseDir, because entry names are cut from each file's absolute
		// path by the length of baseDir's absolute path; the finally closes the stream, which
		// writes the zip directory, even when a file fails.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zipDir(new File(dir2zip), zos, new File(baseDir).getAbsolutePath());
		} finally {
			zos.close();
		}
	}

	private static void zipDir(File dir, ZipOutputStream zos, String basePath) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which then adds no entries.
		if (files == null) {
			return;
		}
		byte[] buffer = new byte[4096];
		for (File file : files) {
			if (file.isDirectory()) {
				zipDir(file, zos, basePath);
				continue;
			}
			// With basePath "/sd/qds", the file "/sd/qds/a/1.jpg" gives "/a/1.jpg", and the
			// leading slash is removed next so the entry name is relative.
			String name = file.getAbsolutePath().substring(basePath.length());
			if (name.startsWith("/")) {
				name = name.substring(1);
			}
			zos.putNextEntry(new ZipEntry(name));
			FileInputStream fis = new FileInputStream(file);
			try {
				int count;
				while ((count = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, count);
				}
			} finally {
				fis.close();
			}
			zos.closeEntry();
		}
	}

	public static byte[] fileToByteArray(File file) throws IOException {
		// The whole file is held in memory; the input stream is closed even when a read fails, and
		// the byte stream needs no closing.
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
		} finally {
			fis.close();
		}
		return bos.toByteArray();
	}

	public static String byteToBase64(byte[] data) {
		// DEFAULT breaks the output into lines of 76 characters and ends it with a newline, so the
		// text is not one line.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Number of pictures below dir, signatures included; 0 when dir does not exist.
	 */
	public static int getPhotoCount(File dir) {
		return countImages(dir, true, true);
	}

	public static int getPhotoCountWithoutSignature(File dir) {
		return countImages(dir, true, false);
	}

	public static int getSignatureCount(File dir) {
		return countImages(dir, false, true);
	}

	/**
	 * The flags choose which kind counts: a picture is a signature when its lower-cased name
	 * starts with "sig". With photos=true and signatures=false, sig1.jpeg adds nothing and 1.jpg
	 * adds 1.
	 */
	private static int countImages(File dir, boolean photos, boolean signatures) {
		int count = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			// A missing or unreadable folder counts 0 at any depth.
			return 0;
		}
		ImageFileFilter filter = new ImageFileFilter();
		for (File file : files) {
			if (file.isDirectory()) {
				count += countImages(file, photos, signatures);
			} else if (filter.accept(dir, file.getName())) {
				boolean signature = file.getName().toLowerCase().startsWith(SIGNATURE_PREFIX);
				if (signature ? signatures : photos) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Deletes file, or a folder with everything in it.
	 */
	public static void delete(File file) throws IOException {
		// Children go first because a directory can only be deleted once it is empty.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					delete(child);
				}
			}
		}
		// Throws at the first item that cannot be deleted, and for a path that does not exist;
		// items already removed stay removed.
		if (!file.delete()) {
			throw new IOException("Failed to delete file: " + file);
		}
	}

	/**
	 * Keeps the temporary photos below dir: "temp_x.jpg" becomes "x.jpg".
	 */
	public static void saveImages(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				saveImages(file.getAbsolutePath());
			} else if (file.getName().startsWith(TEMP_PREFIX)) {
				// The file stays in its folder; only the leading prefix is removed.
				file.renameTo(new File(file.getParentFile(), file.getName().substring(TEMP_PREFIX.length())));
			}
		}
	}

	/**
	 * Deletes the temporary photos below dir and leaves the saved ones.
	 */
	public static void removeTempImages(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				removeTempImages(file.getAbsolutePath());
			} else if (file.getName().startsWith(TEMP_PREFIX)) {
				file.delete();
			}
		}
	}

	public static boolean netWorkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which counts as offline.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Decodes the image file, or null when it cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes the image file scaled down by inSampleSize (2 = half width and height).
	 */
	public static Bitmap getBitmap(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// BitmapFactory treats 1 or less as full size; 4 decodes a quarter of the width and the
		// height.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Accepts directories only.
	 */
	public static class DirFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	}
}
