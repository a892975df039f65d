/*
 * Looks up this app's resources by type and name at runtime rather than through compiled R
 * constants, and reads text from assets or raw resources. getIdByReflection is the base lookup the
 * other resource helpers build on. Each helper catches its own failures and turns them into 0, an
 * empty array, null or a default string. The two file readers join all lines into one string with
 * the line breaks removed.
 */
package com.base.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 按名称获得程序内部资源ID
 * 
 */
public final class ResourceUtil {

	public static final String ID_String = "string";

	public static final String ID_Id = "id";

	public static final String ID_Drawable = "drawable";

	public static final String ID_Layout = "layout";

	/**
	 * 通过一个资源的类型定义字符串和资源标引字符串获取资源在R中的ID
	 * 
	 * @param context
	 * @param defType
	 *            {"anim", "array", "attr", "bool", "color", "dimen", "drawable", "id", "integer", "layout",
	 *            "string", "style", "styleable" }
	 * @param name
	 * @return
	 */
	public static int getIdByReflection(Context context, String defType, String name) {
		// 0 is what getIdentifier returns when nothing matches, and also what a caught exception
		// leaves. Callers cannot tell a missing name from a failure.
		int id = 0;
		try {
			// name is the bare entry name: name "title" with defType "string" finds R.string.title
			// of this package.
			id = context.getResources().getIdentifier(name, defType, context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 获取整型数组资源
	 * 
	 * @param context
	 * @param defType
	 * @param name
	 * @return
	 */
	public static int[] getIdsByReflection(Context context, String defType, String name) {
		// Starts empty so that an unknown name yields a zero-length array: the lookup gives id 0,
		// getIntArray throws for it, and the catch keeps this value.
		int[] id = new int[0];
		try {
			id = context.getResources().getIntArray(getIdByReflection(context, defType, name));
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 获得程序内部View的R ID
	 * 
	 * @param context
	 * @param viewName
	 * @return
	 */
	public static int getResourceViewID(Context context, String viewName) {
		try {
			// getIdByReflection catches its own exceptions, so an unknown view name gives 0 here
			// rather than reaching this catch.
			return getIdByReflection(context, ID_Id, viewName);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 获得程序内部布局文件View
	 * 
	 * @param context
	 * @param viewName
	 * @param parent
	 * @return
	 */
	public static View getResourceView(Context context, String viewName, ViewGroup parent) {
		try {
			// With a non-null parent, the layout is attached and inflate returns parent, not the
			// new view. An unknown name gives id 0; inflating it throws, so null is returned.
			return LayoutInflater.from(context).inflate(getIdByReflection(context, ID_Layout, viewName), parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得程序内部字符串资源文件
	 * 
	 * @param context
	 * @param name
	 * @param defaultStr
	 * @return
	 */
	public static String getResourceString(Context context, String name, String defaultStr) {
		try {
			// An unknown name gives id 0, getString throws for it, and defaultStr is returned
			// instead.
			return context.getResources().getString(getIdByReflection(context, ID_String, name));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultStr;
	}

	/**
	 * 获得程序内部字符串资源文件
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getResourceString(Context context, String name) {
		return getResourceString(context, name, "");
	}

	/**
	 * 读取Assets下的文件
	 * 
	 * @param context
	 * @param mFileName
	 * @return
	 */
	public static String geFileFromAssets(Context context, String mFileName) {
		// Returns null for a null context, an empty name as StringUtil judges it, or an I/O
		// failure such as a missing asset. An empty file gives "".
		if (context == null || StringUtil.isEmpty(mFileName))
			return null;
		StringBuilder content = new StringBuilder("");
		// try-with-resources closes the asset stream; the readers wrapped around it are not closed
		// separately.
		try (InputStream fr = context.getResources().getAssets().open(mFileName)) {
			// InputStreamReader 是从字节流到字符流的桥梁，它读取字节，并将其解码为字符。
			InputStreamReader isr = new InputStreamReader(fr);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// readLine strips line terminators, so a file holding "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				content.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return content.toString();
	}

	/**
	 * Reads a raw resource the same way as geFileFromAssets. An unknown id throws
	 * Resources.NotFoundException, which is not an IOException, so it reaches the caller.
	 */
	public static String geFileFromRaw(Context context, int rawFileId) {
		if (context == null)
			return null;
		StringBuilder content = new StringBuilder();
		try (InputStream fr = context.getResources().openRawResource(rawFileId)) {

			// Without a charset argument, InputStreamReader decodes with the platform default,
			// which is UTF-8 on Android.
			InputStreamReader isr = new InputStreamReader(fr);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				content.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return content.toString();
	}

}
