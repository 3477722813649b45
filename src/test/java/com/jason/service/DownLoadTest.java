package com.jason.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import com.jason.module.ResourceInfo;
import com.jason.util.FileUtil;
import com.jason.util.Global;
import com.jason.util.HttpDownLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
	static final String NET = "http://127.0.0.1:18080";
	HttpServer server;
	File root;

	/** The song server: each path answers with bytes made from the path, "/lines" with two lines. */
	static byte[] body(String path) {
		return (path.equals("/lines") ? "one\ntwo\n" : (path + "\n").repeat(6000)).getBytes();
	}

	@Before
	public void serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", ex -> {
			byte[] b = body(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		root = Environment.getExternalStorageDirectory();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void download(String id, String title, String down) throws InterruptedException {
		ResourceInfo res = new ResourceInfo();
		res.setId(id);
		res.setTitle(title);
		res.setDown(down);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoad.class)
				.putExtra("ResourceInfo", res);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Robolectric.buildService(DownLoad.class, intent).create().startCommand(0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) t.join(10000);
		}
	}

	void assertServed(String path, String file) throws IOException {
		assertArrayEquals(body(path), Files.readAllBytes(new File(root, file).toPath()));
	}

	@Test
	public void downMultiplesPickLyricAndImage() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
		download("15", "fifteen", "15");
		assertServed("/MP3/15mp3.jpg", "mp3/fifteen.mp3");
		assertServed("/MP3/15lrc.jpg", "lrc/15.lrc");
		assertServed("/MP3/15img.jpg", "img/15.jpg");

		download("6", "six", "6");
		assertServed("/MP3/6mp3.jpg", "mp3/six.mp3");
		assertServed("/MP3/6lrc.jpg", "lrc/6.lrc");
		assertFalse(new File(root, "img/6.jpg").exists());

		download("7", "seven", "many");
		assertServed("/MP3/7mp3.jpg", "mp3/seven.mp3");
		assertFalse(new File(root, "lrc/7.lrc").exists());
		assertFalse(new File(root, "img/7.jpg").exists());
	}

	@Test
	public void existingFileStaysAndNoServerFails() throws Exception {
		HttpDownLoader loader = new HttpDownLoader();
		new File(root, "mp3").mkdirs();
		Files.write(new File(root, "mp3/old.mp3").toPath(), "old".getBytes());
		assertEquals(1, loader.downFileTOSD(NET + "/MP3/1mp3.jpg", "mp3", "old.mp3"));
		assertEquals("old", Files.readString(new File(root, "mp3/old.mp3").toPath()));

		server.stop(0);
		assertEquals(-1, loader.downFileTOSD(NET + "/MP3/2mp3.jpg", "mp3", "new.mp3"));
		assertFalse(new File(root, "mp3/new.mp3").exists());
	}

	@Test
	public void namesLeavingTheFolderAreRejected() {
		FileUtil fileUtil = new FileUtil();
		assertThrows(IOException.class,
				() -> fileUtil.writeToSD("mp3", "../x", new ByteArrayInputStream("x".getBytes())));
		assertNull(fileUtil.createFile("mp3", "../x"));
		assertFalse(new File(root, "x").exists());
	}

	@Test
	public void linesJoinAndFilesList() throws Exception {
		assertEquals("onetwo", new HttpDownLoader().downTxt(NET + "/lines"));

		FileUtil fileUtil = new FileUtil();
		fileUtil.writeToSD("lrc", "a.lrc", new ByteArrayInputStream(new byte[3]));
		List<ResourceInfo> list = fileUtil.getFileList("lrc");
		assertEquals(1, list.size());
		assertEquals("a.lrc", list.get(0).getTitle());
		assertEquals("3", list.get(0).getSize());
	}
}
