package com.norveto.zone.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * key=value configuration files (the camera's wifi.conf).
 */
public class PropertiesConfig {

	/** Reads the file; a missing or unreadable file gives empty properties. */
	public static Properties loadConfig(Context context, String file) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties;
	}

	/**
	 * Sets the "key=value" line of the file, keeping every other line as it is; the line is added
	 * at the end when the key is missing, and the file is created when it is missing.
	 */
	public static boolean setProfileString(String file, String key, String value) {
		List<String> lines = new ArrayList<String>();
		boolean found = false;
		File f = new File(file);
		try {
			if (f.exists()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						int eq = line.indexOf('=');
						if (!found && eq > 0 && line.substring(0, eq).trim().equals(key)) {
							line = key + "=" + value;
							found = true;
						}
						lines.add(line);
					}
				} finally {
					reader.close();
				}
			}
			if (!found)
				lines.add(key + "=" + value);
			Writer writer = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
			try {
				for (String line : lines) {
					writer.write(line);
					writer.write('\n');
				}
			} finally {
				writer.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
