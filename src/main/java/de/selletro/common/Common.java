package de.selletro.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import de.selletro.CleverList_free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

	public enum MessageType {VERBOSE, ERRORS}

	public static class UnitOfWeight {
		/**
		 * 0 is gram, 1 is kilogram. Any other unit gives an empty string.
		 */
		public static String getString(Context context, int unitOfWeight) {
			if (unitOfWeight == 0)
				return context.getString(R.string.g);
			if (unitOfWeight == 1)
				return context.getString(R.string.kg);
			return "";
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Lower-case hex md5 of the UTF-8 bytes, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static double round(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	/**
	 * Accepts a comma or a point as decimal separator: "2,50" and "2.50" give 2.5. Anything else
	 * gives 0.
	 */
	public static double stringToDouble(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static boolean isAmazonDevice() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean fileExists(String folder, String fileName) {
		return new File(folder, fileName).exists();
	}

	/**
	 * Moves folder/fileName into toFolder, creating toFolder if needed. When a rename is not
	 * possible (another file system), the file is copied and the original deleted.
	 */
	public static boolean moveFile(String fromFolder, String fileName, String toFolder) {
		File from = new File(fromFolder, fileName);
		File to = new File(toFolder, fileName);
		new File(toFolder).mkdirs();
		if (from.renameTo(to))
			return true;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			return false;
		}
		return from.delete();
	}
}
