package com.base.util.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: image utils
 */
public final class DrawableUtil {
	private static HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * Drawable turn byte
	 *
	 * @param drawable
	 * @return
	 */
	public static byte[] drawablTobytes(Drawable drawable) {
		Bitmap bitmap = drawableToBitmap(drawable);
		return bitmap2Bytes(bitmap);
	}

	/**
	 * byte turn drawable
	 *
	 * @param resources
	 * @param bytes
	 * @return
	 */
	public static Drawable bytesToDrawable(Resources resources, byte[] bytes) {
		Bitmap bitmap = bytes2Bimap(bytes);
		return bitmapToDrawable(resources, bitmap);
	}

	/**
	 * @param resources
	 * @param src
	 * @return
	 */
	public static Drawable copyDrawable(Resources resources, Drawable src) {

		// The copy goes through PNG encoding, so it is a new bitmap rather than a shared one; a
		// non-bitmap drawable gives null.
		return bytesToDrawable(resources, drawablTobytes(src));
	}

	/**
	 * Drawable turn to Bitmap
	 *
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (null != drawable && (drawable instanceof BitmapDrawable)) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		}
		return bitmap;
	}

	/**
	 * bitmap turn to drawable
	 *
	 * @param resources
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmapToDrawable(Resources resources, Bitmap bitmap) {
		BitmapDrawable drawable = null;
		if (resources == null) {
			drawable = (bitmap != null ? new BitmapDrawable(bitmap) : null);
		} else {
			drawable = (bitmap != null ? new BitmapDrawable(resources, bitmap)
					: null);
		}
		return drawable;
	}

	/**
	 * Bitmap turn to byte
	 *
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the bytes round-trip through
		// bytes2Bimap without loss.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * byte turn bitmap
	 *
	 * @param bytes
	 * @return
	 */
	public static Bitmap bytes2Bimap(byte[] bytes) {

		// Empty or null input returns null instead of handing zero bytes to the decoder.
		if (null == bytes || bytes.length == 0) {
			return null;
		}

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * cutDrawable
	 *
	 * @param d
	 * @param r
	 * @return
	 */
	public static Drawable cutDrawable(Drawable d, Rect r, Context ctx) {

		if (d == null) {
			return null;
		}
		// Only a BitmapDrawable yields a bitmap here; any other drawable gives null, as in
		// copyDrawable.
		Bitmap src = drawableToBitmap(d);
		if (src == null) {
			return null;
		}

		int bw = src.getWidth();
		int bh = src.getHeight();
		int iw = d.getBounds().width();
		int ih = d.getBounds().height();
		float sw = (1.0f * iw) / bw;
		float sh = (1.0f * ih) / bh;

		Matrix matrix = new Matrix();
		matrix.postScale(sw, sh);

		int x = (int) (r.left / sw);
		int y = (int) (r.top / sh);
		int w = (int) (r.width() / sw);
		int h = (int) (r.height() / sh);

		// The source rectangle is r mapped from bounds space back to bitmap pixels, e.g. bounds
		// 200 wide over a 100 px bitmap gives sw = 2, so r.left 40 reads from x = 20; the matrix
		// then scales the cut back up by sw, sh.
		Bitmap out = Bitmap.createBitmap(src, x, y, w, h, matrix, true);

		return bitmapToDrawable(ctx.getResources(), out);

	}

	/**
	 * save Bitmap
	 *
	 * @param fileName
	 * @param bm
	 * @param context
	 * @throws IOException
	 */
	public static void saveBitmap(String fileName, Bitmap bm, Context context)
			throws IOException {
		FileOutputStream fileout = null;
		try {
			fileout = context.openFileOutput(fileName + ".png",
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		bm.compress(Bitmap.CompressFormat.PNG, 100, fileout);

		try {
			fileout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap resizeBitmap(Bitmap bmpOrg, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bmpOrg, newWidth, newHeight, false);
	}

	public static Bitmap scaleImageTo(Bitmap src, int newWidth, int newHeight) {
		// Target sizes become per-axis factors, e.g. 100 px to 50 px is 0.5.
		return scaleImage(src, (float) newWidth / (float) src.getWidth(),
				(float) newHeight / (float) src.getHeight());
	}

	public static Bitmap scaleImage(Bitmap src, float scaleX, float scaleY) {
		if (src == null) {
			return null;
		}
		Matrix m = new Matrix();
		m.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), m, true);
	}

	/**
	 *
	 * read picture from resource
	 *
	 * @param context
	 * @param frontId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int frontId,
			Bitmap.Config preferredConfig) {
		try {
			// Cached entries are soft references, so a hit can still come back cleared or
			// recycled; both cases fall through and decode again, replacing the entry.
			if (imageCache.containsKey(frontId)) {
				Bitmap bitmap = imageCache.get(frontId).get();
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (preferredConfig != null) {
				options.inPreferredConfig = preferredConfig;
			} else {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
			// Treating the raw resource as high density and targeting the screen density makes the
			// decoder scale it, e.g. a device density of 1.0 gives a target of 160 against 240, so
			// 2/3 of the source size.
			options.inDensity = DisplayMetrics.DENSITY_HIGH;
			options.inTargetDensity = (int) (ScreenUtils.getDensity(context) *
					DisplayMetrics.DENSITY_DEFAULT);

			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap;
			try (InputStream in = context.getResources().openRawResource(frontId)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			imageCache.put(frontId, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Recycling is skipped for null or already recycled bitmaps, so calling this twice is
	 * harmless.
	 */
	public static void releaseBitmap(Bitmap bitmap) {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * get input stream from network by imageUrl
	 *
	 * @param imageUrl
	 *            network resource address
	 * @param timeOut
	 *            time out length of input stream
	 * @return input stream
	 */
	public static InputStream getInputStreamFromUrl(String imageUrl, int timeOut) {
		return getInputStreamFromUrl(imageUrl, timeOut, null);
	}

	/**
	 * get input stream from network by imageUrl
	 *
	 * @param imageUrl
	 *            network resource address
	 * @param timeOut
	 *            time out length of input stream
	 * @param requestProperties
	 *            header
	 * @return input stream
	 */
	public static InputStream getInputStreamFromUrl(String imageUrl,
			int timeOut, Map<String, String> requestProperties) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl)
					.openConnection();
			if (conn != null && requestProperties != null) {
				for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
					if (!StringUtil.isEmpty(entry.getKey())) {
						conn.setRequestProperty(entry.getKey(),
								entry.getValue());
					}
				}
			}
			// Zero or negative leaves the connection's default read timeout; no connect timeout is
			// set.
			if (timeOut > 0) {
				conn.setReadTimeout(timeOut);
			}
			return conn.getInputStream();
		} catch (MalformedURLException e) {
			closeInputStream(null);
			// Checked failures are rethrown unchecked, so callers of the URL helpers must catch
			// RuntimeException.
			throw new RuntimeException(
					"MalformedURLException occurred. ", e);
		} catch (IOException e) {
			closeInputStream(null);
			throw new RuntimeException("IOException occurred. ", e);
		}
	}

	/**
	 * get drawable from network by imageUrl
	 *
	 * @param imageUrl
	 *            network resource address
	 * @param timeOut
	 *            time out length of input stream
	 * @return
	 */
	public static Drawable getDrawableFromUrl(String imageUrl, int timeOut) {
		return getDrawableFromUrl(imageUrl, timeOut, null);
	}

	public static Drawable getDrawableFromUrl(String imageUrl, int timeOut,
			Map<String, String> requestProperties) {
		Drawable ret = null;
		InputStream inputstream = getInputStreamFromUrl(imageUrl, timeOut,
				requestProperties);
		// The stream is closed after decoding whether or not a drawable was produced; an exception
		// from decoding skips the close.
		ret = Drawable.createFromStream(inputstream, "src");
		closeInputStream(inputstream);
		return ret;
	}

	/**
	 * According to the URL image network resources (stream)
	 *
	 * @param imageUrl
	 *            network resource address
	 * @param timeOut
	 *            Time limit
	 * @return
	 */
	public static Bitmap getBitmapFromUrl(String imageUrl, int timeOut) {
		return getBitmapFromUrl(imageUrl, timeOut, null);
	}

	public static Bitmap getBitmapFromUrl(String imageUrl, int timeOut,
			Map<String, String> requestProperties) {
		Bitmap ret = null;
		InputStream inputstream = getInputStreamFromUrl(imageUrl, timeOut,
				requestProperties);
		ret = BitmapFactory.decodeStream(inputstream);
		closeInputStream(inputstream);
		return ret;
	}

	private static void closeInputStream(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			// A failed close is rethrown unchecked, which also discards the decoded result being
			// returned.
			throw new RuntimeException(
					"IOException occurred. ", e);
		}
	}
}
