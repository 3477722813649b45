/*
 * Fetches URLs over HTTP. downTxt reads a response as text, downStream opens its raw stream, and
 * downFileTOSD feeds that stream to FileUtil.writeToSD to save it under the storage root,
 * returning a status code.
 */
package com.jason.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownLoader {

	public String downTxt(String http) {
		StringBuffer result = new StringBuffer();
		BufferedReader bufferedReader = null;
		try {
			URL url = new URL(http);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			bufferedReader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line = "";
			// readLine drops line breaks, so lines are joined with nothing between them; on an
			// error the text read so far, possibly empty, is returned.
			while ((line = bufferedReader.readLine()) != null) {
				result.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}

	public InputStream downStream(String urlstr) throws Exception {
		URL url = new URL(urlstr);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// The caller owns the returned stream and must close it.
		return connection.getInputStream();
	}

	// 1: file already exists, 0: downloaded, -1: failed
	public int downFileTOSD(String http, String path, String filename) {
		InputStream input = null;
		int flag = -1;
		FileUtil fileUtil = new FileUtil();
		try {
			// An existing file with this name counts as done and is not fetched again.
			if (fileUtil.isFileExist(path, filename)) {
				flag = 1;
			} else {
				input = downStream(http);
				File file = fileUtil.writeToSD(path, filename, input);
				if (file == null)
					flag = -1;
				else
					flag = 0;

			}
		} catch (Exception e) {
			// Any failure, including a rejected file name, leaves flag at -1.
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}
}
