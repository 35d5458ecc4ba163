/*
 * Reads files from the app's assets through the application context from App: properties files as
 * a whole map or as one value, raw streams and file descriptors, the notification sound and the
 * emoji list. Failures are printed and turned into null or an empty or partial result rather than
 * thrown.
 */
package com.calnotec.shequtong.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.calnotec.shequtong.App;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AssetsUtil {
	
	public static final String FILE_AREA = "area.txt";
	
	public static final String HTML_FILE = "html.properties";
	
	public static final String TOAST_FILE = "toast.mp3";
	
	private static final String FILE_PREFIX = "file_";
	
	private static Context getContext() {
		return App.getInstance().getApplicationContext();
	}
	
	/**
	 * @functional: 读取assets中的properties文件
	 */
	public static Map<String, String> getProperties(String fileName) {

		// Properties.load reads the stream as ISO-8859-1, so each value is turned back into its
		// bytes and decoded as UTF-8; keys are not re-decoded. On a failure the map holds the
		// entries added so far, or none.
		Map<String, String> map = new HashMap<String, String>();
		AssetManager manager = getContext().getAssets();

		try {
			InputStream is = manager.open(fileName);
			Properties properties = new Properties();
			properties.load(is);
			
			for (Object key : properties.keySet()) {
				String value = properties.get(key).toString();
				map.put(key.toString(), new String(value.getBytes("ISO-8859-1"),"utf-8"));
			}
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Returns "" for a missing key and null when the file can't be opened or read; the value is
	 * re-decoded from ISO-8859-1 to UTF-8 as above.
	 */
	public static String getProperties(String fileName, String key) {
		String value = null;
		AssetManager manager = getContext().getAssets();
		try {
			InputStream is = manager.open(fileName);
			Properties properties = new Properties();
			properties.load(is);
			
			value = properties.getProperty(key, "");
			value = new String(value.getBytes("ISO-8859-1"),"utf-8");
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	public static String getHtmlProperties(String key) {
		return getProperties(HTML_FILE, key);
	}
	
	/**
	 * The number is used as the key text, so 3 looks up "3".
	 */
	public static String getHtmlProperties(int key) {
		return getProperties(HTML_FILE, String.valueOf(key));
	}
	
	/**
	 * Null when openFd fails, which it does for assets stored compressed.
	 */
	public static AssetFileDescriptor getAssetFile(String fileName) {
		AssetFileDescriptor afd = null;
		AssetManager manager = getContext().getAssets();
		try {
			afd = manager.openFd(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return afd;
	}
	
	public static FileDescriptor getFileDesc(String fileName) {
		FileDescriptor fd = null;
		AssetFileDescriptor afd = getAssetFile(fileName);
		if (afd != null) {
			fd = afd.getFileDescriptor();
		}
		return fd;
	}
	
	/**
	 * Null on failure; the caller owns the stream and must close it.
	 */
	public static InputStream getInputStream(String fileName) {
		InputStream is = null;
		AssetManager asset = getContext().getAssets();
		try {
			is = asset.open(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public static AssetFileDescriptor getNotifySound() {
		return getAssetFile(TOAST_FILE);
	}
	
	 /**获取assets文件夹下,emoji文件的List集合
     */
    public static List<String> getEmojiFile(Context context) {
        // Each line of the emoji asset, decoded as UTF-8, becomes one entry; an empty file gives
        // an empty list and a read error gives null.
        try {
            List<String> list = new ArrayList<String>();
            InputStream in = context.getResources().getAssets().open("emoji");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = null;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            br.close();
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
