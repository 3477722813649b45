/*
 * Drives PlayerService through Robolectric with start intents that carry a ResourceInfo under
 * "list" and a command under "msg", then checks the service's state and its MediaPlayer. send
 * creates the service on its first call and reuses the same controller afterwards, numbering the
 * start ids. Because of this, each test's commands act in order on one service, and its state
 * carries over between calls. song registers a file with ShadowMediaPlayer so the player can open
 * it; the gone.mp3 case relies on a path that was never registered.
 */
package com.jason.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jason.module.ResourceInfo;
import com.jason.util.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	ServiceController<PlayerService> controller;
	int startId;

	/** The device holds a song of 1000 ms at path. */
	static void song(String path) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + path),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static ResourceInfo res(String id, String title, String down) {
		ResourceInfo res = new ResourceInfo();
		res.setId(id);
		res.setTitle(title);
		res.setDown(down);
		return res;
	}

	PlayerService send(ResourceInfo res, int msg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)
				.putExtra("list", res).putExtra("msg", msg);
		// The service is created only once, with the first intent; later sends give new intents to
		// the same instance.
		if (controller == null) controller = Robolectric.buildService(PlayerService.class, intent).create();
		return controller.withIntent(intent).startCommand(0, ++startId).get();
	}

	@Test
	public void downloadedSongPlaysPausesResumesAndStops() {
		// With an id, the service plays mp3/<title>.mp3 under external storage, here hello.mp3.
		song(Environment.getExternalStorageDirectory() + "/mp3/hello.mp3");
		ResourceInfo hello = res("3", "hello", "3");
		PlayerService service = send(hello, C.Mp3.START);
		assertEquals(C.Mp3.START, service.getState());
		assertTrue(service.getMediaPlayer().isPlaying());
		send(hello, C.Mp3.PAUSE);
		assertEquals(C.Mp3.PAUSE, service.getState());
		assertFalse(service.getMediaPlayer().isPlaying());
		// A second PAUSE while paused resumes playback, so the state goes back to START.
		send(hello, C.Mp3.PAUSE);
		assertEquals(C.Mp3.START, service.getState());
		send(hello, C.Mp3.STOP);
		assertEquals(C.Mp3.STOP, service.getState());
		// STOP releases the player, so the getter then returns null.
		assertNull(service.getMediaPlayer());
	}

	@Test
	public void withoutIdDownIsThePathAndSourceSwitches() {
		song("/music/a.mp3");
		song("/music/b.mp3");
		PlayerService service = send(res(null, "a", "/music/a.mp3"), C.Mp3.START);
		assertEquals(C.Mp3.START, service.getState());
		assertEquals(DataSource.toDataSource("file:///music/a.mp3"),
				shadowOf(service.getMediaPlayer()).getDataSource());
		// SOURCE while playing switches to the new path and keeps the state at START.
		send(res(null, "b", "/music/b.mp3"), C.Mp3.SOURCE);
		assertEquals(C.Mp3.START, service.getState());
		assertEquals(DataSource.toDataSource("file:///music/b.mp3"),
				shadowOf(service.getMediaPlayer()).getDataSource());
	}

	@Test
	public void songEndReleasesAndMissingFileDoesNotPlay() {
		song("/music/a.mp3");
		PlayerService service = send(res(null, "a", "/music/a.mp3"), C.Mp3.START);
		// Idling past the 1000 ms song lets completion set STOP and release the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(C.Mp3.STOP, service.getState());
		assertNull(service.getMediaPlayer());

		send(res(null, "gone", "/music/gone.mp3"), C.Mp3.START);
		assertEquals(C.Mp3.STOP, service.getState());
		// An unregistered path does not play; the service stays at STOP and shows a toast with
		// this text.
		assertEquals("播放异常！！", ShadowToast.getTextOfLatestToast());

		// SOURCE also starts playback when the state is STOP.
		send(res(null, "a", "/music/a.mp3"), C.Mp3.SOURCE);
		assertEquals(C.Mp3.START, service.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(C.Mp3.STOP, service.getState());
		assertNull(service.getMediaPlayer());
		// START works again after completion has released the player.
		send(res(null, "a", "/music/a.mp3"), C.Mp3.START);
		assertEquals(C.Mp3.START, service.getState());
	}

	@Test
	public void bindingGivesTheServiceAndDestroyStops() {
		song("/music/a.mp3");
		PlayerService service = send(res(null, "a", "/music/a.mp3"), C.Mp3.START);
		// onBind returns a MyBinder whose getService gives back this same instance.
		PlayerService.MyBinder binder = (PlayerService.MyBinder) service.onBind(controller.getIntent());
		assertSame(service, binder.getService());
		// A restart after the process dies would bring a null intent.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(controller.getIntent(), 0, 9));
		// Destroying the service stops playback and releases the player.
		controller.destroy();
		assertEquals(C.Mp3.STOP, service.getState());
		assertNull(service.getMediaPlayer());
	}
}
