/*
 * Started service that fetches one song's files in the background. onStartCommand takes the
 * ResourceInfo from the intent, reads the server base URL from the "net" key of a raw properties
 * resource, and passes both to a LoadMp3Thead runnable on a new thread. The runnable saves the mp3
 * through HttpDownLoader and, depending on the down value, a lyric file and an image too.
 */
package com.jason.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jason.happy.activity.R;
import com.jason.module.ResourceInfo;
import com.jason.util.HttpDownLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DownLoad extends Service {
	
	HttpDownLoader httpDownLoader;
	ResourceInfo res;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		res=(ResourceInfo) intent.getSerializableExtra("ResourceInfo");
		httpDownLoader = new HttpDownLoader();
		// The raw resource is closed in the finally block whether or not loading succeeds.
		InputStream inputStream=getResources().openRawResource(R.raw.appllication);
		Properties properties=new Properties();
		try {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String url=properties.getProperty("net");
		// Downloads run on a new thread so network I/O stays off the main thread.
		// Each thread keeps its own res, so a later start doesn't change what it fetches.
		new Thread(new LoadMp3Thead(url, res)).start();
		return START_NOT_STICKY;
	}
	class LoadMp3Thead implements Runnable{
		String url;
		ResourceInfo res;
		public LoadMp3Thead(String url, ResourceInfo res){
			this.url=url;
			this.res=res;
		}
		@Override
		public void run() {
			try {
				int flag=httpDownLoader.downFileTOSD(url+"/MP3/"+res.getId()+"mp3.jpg", "mp3", res.getTitle()+".mp3");
				// A flag of 1, which means the file was already on storage, prints nothing.
				if(flag==-1)System.out.println("-----------mp3下载失败-------------");
				else if(flag==0)System.out.println("-----------mp3下载成功---------------------");
				// down must parse as an integer, or the exception ends the run after the mp3
				// attempt. A value divisible by 3 also fetches the lyric and one divisible by 5
				// the image: 15 fetches both, 9 only the lyric, 7 neither.
				if(Integer.parseInt(res.getDown())%3==0){
					flag=httpDownLoader.downFileTOSD(url+"/MP3/"+res.getId()+"lrc.jpg", "lrc", res.getId()+".lrc");
					if(flag==-1)System.out.println("----------lrc下载失败----------------");
					else if(flag==0)System.out.println("-------------lrc下载成功---------------------");
				}
				if(Integer.parseInt(res.getDown())%5==0){
					flag=httpDownLoader.downFileTOSD(url+"/MP3/"+res.getId()+"img.jpg", "img", res.getId()+".jpg");
					if(flag==-1)System.out.println("----------img下载失败----------------");
					else if(flag==0)System.out.println("----------img下载成功---------------------");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
