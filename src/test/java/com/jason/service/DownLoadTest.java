/*
 * Starts a local HTTP server on port 18080 before each test and stops it after. Each path answers
 * with bytes built from that path. The tests drive DownLoad, HttpDownLoader and FileUtil, then
 * compare the files under external storage with those bytes. download() holds every request on the
 * latch until all starts are sent, then joins any threads that appeared in the meantime, so the
 * checks only run once the downloads have finished. The tests show what a song's down value
 * fetches: "15" gets the mp3, lyric and image, "6" gets the mp3 and lyric, and "many" gets only
 * the mp3.
 */
package com.jason.service;

import static com.jason.service.PlayerServiceTest.res;
import static org.junit.Assert.*;

import android.app.Service;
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
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
	static final String NET = "http://127.0.0.1:18080";
	HttpServer server;
	File root;
	/** The server answers once this opens, so a test can send all its starts first. */
	volatile CountDownLatch release = new CountDownLatch(0);

	/**
	 * The song server: each path answers with bytes made from the path, "/lines" with two lines.
	 * A path with "cut" breaks off before its end.
	 */
	static byte[] body(String path) {
		// Each body is the path and a newline, repeated 6000 times; "/MP3/15mp3.jpg\n" is 15
		// characters, so its body is 15 × 6000 = 90000 bytes.
		return (path.equals("/lines") ? "one\ntwo\n" : (path + "\n").repeat(6000)).getBytes();
	}

	@Before
	public void serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", ex -> {
			try {
				// Every handler blocks here; the initial count of 0 lets it pass at once, so
				// direct HttpDownLoader calls are answered immediately.
				release.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			String path = ex.getRequestURI().getPath();
			byte[] b = body(path);
			// A length of 0 makes HttpServer use chunked transfer, so a cut body has no declared
			// end and the thrown IOException stops it partway through.
			ex.sendResponseHeaders(200, path.contains("cut") ? 0 : b.length);
			ex.getResponseBody().write(b);
			if (path.contains("cut")) throw new IOException("cut off");
			ex.close();
		});
		server.start();
		// Robolectric's external storage, the root under which the mp3, lrc and img folders are
		// checked.
		root = Environment.getExternalStorageDirectory();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Sends each song to one service before the server answers, then waits for the downloads. */
	void download(ResourceInfo... songs) throws InterruptedException {
		release = new CountDownLatch(1);
		// A snapshot of the live threads, so that only threads started after this point are joined
		// below.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		DownLoad service = Robolectric.buildService(DownLoad.class).create().get();
		// Start ids count 1, 2, … across this one service instance.
		int startId = 0;
		for (ResourceInfo res : songs) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoad.class)
					.putExtra("ResourceInfo", res);
			// A restart after the process dies would bring a null intent.
			assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, ++startId));
		}
		// Only now can the server answer, so every start was sent while the earlier downloads were
		// still waiting.
		release.countDown();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Each new thread gets up to 10 s; a timeout passes silently, and the missing file
			// then fails the assert.
			if (!before.contains(t)) t.join(10000);
		}
	}

	void assertServed(String path, String file) throws IOException {
		assertArrayEquals(body(path), Files.readAllBytes(new File(root, file).toPath()));
	}

	@Test
	public void downMultiplesPickLyricAndImage() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
		download(res("15", "fifteen", "15"));
		assertServed("/MP3/15mp3.jpg", "mp3/fifteen.mp3");
		assertServed("/MP3/15lrc.jpg", "lrc/15.lrc");
		assertServed("/MP3/15img.jpg", "img/15.jpg");

		download(res("6", "six", "6"));
		assertServed("/MP3/6mp3.jpg", "mp3/six.mp3");
		assertServed("/MP3/6lrc.jpg", "lrc/6.lrc");
		assertFalse(new File(root, "img/6.jpg").exists());

		// A down value that is not a number still fetches the mp3, but neither the lyric nor the
		// image.
		download(res("7", "seven", "many"));
		assertServed("/MP3/7mp3.jpg", "mp3/seven.mp3");
		assertFalse(new File(root, "lrc/7.lrc").exists());
		assertFalse(new File(root, "img/7.jpg").exists());
	}

	@Test
	public void quickStartsEachFetchTheirOwnSong() throws Exception {
		// Both starts are pending together, so each download must keep its own song rather than
		// the latest one sent.
		download(res("15", "fifteen", "15"), res("6", "six", "6"));
		assertServed("/MP3/15mp3.jpg", "mp3/fifteen.mp3");
		assertServed("/MP3/15lrc.jpg", "lrc/15.lrc");
		assertServed("/MP3/15img.jpg", "img/15.jpg");
		assertServed("/MP3/6mp3.jpg", "mp3/six.mp3");
		assertServed("/MP3/6lrc.jpg", "lrc/6.lrc");
	}

	@Test
	public void brokenDownloadLeavesNoFile() throws Exception {
		download(res("cut", "cut", "1"));
		// The partial body must not be left behind as mp3/cut.mp3.
		assertFalse(new File(root, "mp3/cut.mp3").exists());
	}

	@Test
	public void existingFileStaysAndNoServerFails() throws Exception {
		HttpDownLoader loader = new HttpDownLoader();
		new File(root, "mp3").mkdirs();
		Files.write(new File(root, "mp3/old.mp3").toPath(), "old".getBytes());
		// A file that already exists gives 1 and keeps its old content.
		assertEquals(1, loader.downFileTOSD(NET + "/MP3/1mp3.jpg", "mp3", "old.mp3"));
		assertEquals("old", Files.readString(new File(root, "mp3/old.mp3").toPath()));

		server.stop(0);
		// With the server stopped the connection fails, which gives -1 and writes no file.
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
		// downTxt drops the line breaks, so "one\ntwo\n" becomes "onetwo".
		assertEquals("onetwo", new HttpDownLoader().downTxt(NET + "/lines"));

		FileUtil fileUtil = new FileUtil();
		fileUtil.writeToSD("lrc", "a.lrc", new ByteArrayInputStream(new byte[3]));
		// A folder that does not exist lists as empty, not as null.
		assertTrue(fileUtil.getFileList("none").isEmpty());
		List<ResourceInfo> list = fileUtil.getFileList("lrc");
		assertEquals(1, list.size());
		assertEquals("a.lrc", list.get(0).getTitle());
		assertEquals("3", list.get(0).getSize());
	}
}
