/*
 * Bound and started service that plays one song through a single MediaPlayer. Each intent's msg
 * code from C.Mp3 selects start, pause toggle, stop or source change, and each acts on the
 * ResourceInfo taken from that same intent. Bound clients reach the service itself through
 * MyBinder and can call the same methods. The state field records whether the player is playing,
 * paused or released, and each method checks it first, so repeated commands do nothing. Completion
 * and destroy release the player and return to STOP.
 */
package com.jason.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.jason.module.ResourceInfo;
import com.jason.util.C;
import com.jason.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	MediaPlayer mediaPlayer;
	int msg;
	ResourceInfo res;
	FileUtil fileUtil;

	/**
	 * C.Mp3.START means playing, PAUSE paused, STOP stopped with no player. The service starts
	 * stopped.
	 */
	int state = C.Mp3.STOP;
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new MyBinder, but its getService always hands back this same service
		// instance.
		return new MyBinder();
	}

	// 实现一个自己的Binder类，返回服务的句柄实现控制目的。
	public class MyBinder extends Binder {
		public Service getService() {
			return PlayerService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// res is replaced on every command, including pause and stop, by whatever the intent's
		// "list" extra holds.
		fileUtil = new FileUtil();
		// When "msg" is absent it defaults to C.Mp3.START. Unmatched codes do nothing.
		res = (ResourceInfo) intent.getSerializableExtra("list");
		msg = intent.getIntExtra("msg", C.Mp3.START);

		switch (msg) {
		case C.Mp3.START:
			startPlayer();// 播放
			break;
		case C.Mp3.PAUSE: // 暂停 与 播放
			pausePlayer();
			break;
		case C.Mp3.STOP: // 停止
			stopPlayer();
			break;
		case C.Mp3.SOURCE:
			changeSource();
			break;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPlayer();
		super.onDestroy();
	}

	public void startPlayer() {
		try {
			// Only a stopped service builds a new player; a start while playing or paused does
			// nothing.
			if (state == C.Mp3.STOP) {

				String path="";
				// With an id, the file is <storage root>/mp3/<title>.mp3. Without one, down holds the
				// file path itself.
				if (res.getId() != null) {

					path = "file://" + fileUtil.getRootpath() + File.separator
							+ "mp3" + File.separator + res.getTitle() + ".mp3";
				} else if (res.getId()==null) {
					path = "file://"+res.getDown();
				}
				
			// If create fails and returns null, the next call throws into the catch, which shows
			// the toast and leaves state at STOP.
			mediaPlayer = MediaPlayer.create(this, Uri.parse(path));
				mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
				mediaPlayer.start();
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnCompletionListener(this);

				state = C.Mp3.START;
			}

		} catch (Exception e) {
			Toast.makeText(this, "播放异常！！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void pausePlayer() {
		try {
			// Playing pauses and paused resumes; in STOP nothing happens.
			if (state == C.Mp3.START && mediaPlayer != null) {
				mediaPlayer.pause();
				state = C.Mp3.PAUSE;
			} else if (state == C.Mp3.PAUSE) {
				mediaPlayer.start();
				state = C.Mp3.START;
			}

		} catch (Exception e) {
			Toast.makeText(this, "暂停异常！！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void stopPlayer() {
		try {
			if(state == C.Mp3.START || state == C.Mp3.PAUSE && mediaPlayer!=null){
				// Setting the field to null and the state to STOP lets the next start build a
				// fresh player.
				mediaPlayer.release();
				mediaPlayer=null;
				state=C.Mp3.STOP;
			}			
		} catch (Exception e) {
			Toast.makeText(this, "停止异常！！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	public void changeSource(){
		// Unlike startPlayer, this runs in any state: an existing player is reset and reused, so
		// the song switches even while one is playing.
		if(mediaPlayer==null)mediaPlayer=new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.reset();
		String path="";
		if (res.getId() != null) {
			path = "file://" + fileUtil.getRootpath() + File.separator
					+ "mp3" + File.separator + res.getTitle() + ".mp3";
		}
		else if (res.getId() == null) {
			path = "file://" +res.getDown();
		}
		
		try {
			// If an exception is caught, the player stays reset without a source and state keeps
			// its previous value.
			mediaPlayer.setDataSource(path);
			
			mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			// prepare blocks until the source is ready. state becomes START only when this succeeds.
			mediaPlayer.prepare();
			mediaPlayer.start();	
			state=C.Mp3.START;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "出现错误！！", Toast.LENGTH_LONG).show();
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which releases the player.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished player is released rather than rewound, so the next START builds a new one
		// from the path.
		mediaPlayer.release();
		mediaPlayer = null;
		state = C.Mp3.STOP;
		Toast.makeText(this, "文件播放完毕", Toast.LENGTH_LONG).show();
	}
}
