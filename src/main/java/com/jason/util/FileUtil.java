/*
 * Creates, checks and lists files under the external storage root, which the constructor captures
 * once; every path and name passed in is relative to it. writeToSD checks the name, creates the
 * folder and the empty file, then copies a stream into it in MAXBUFFER-sized chunks. getFileList
 * turns a folder's entries into ResourceInfo objects with name and byte size.
 */
package com.jason.util;

import android.os.Environment;

import com.jason.module.ResourceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	private String rootpath = null;

	public FileUtil() {
		rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	public String getRootpath() {
		return rootpath;
	}

	public File createDirs(String dirname) {
		File file = new File(this.rootpath + File.separator + dirname);
		System.out.println(file.getPath());

		// mkdirs also creates missing parents; its false result when the folder already exists is
		// ignored.
		file.mkdirs();
		return file;
	}

	public File createFile(String path, String filename) {
		File file = null;
		try {
			if (!isInsideDir(path, filename)) {
				throw new IOException("Invalid file name: " + filename);
			}
			file = new File(this.rootpath + File.separator + path
					+ File.separator + filename);
			// Returns null when the name is rejected or canonicalizing fails; createNewFile leaves
			// an existing file untouched.
			file.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public boolean isDirExist(String dirname) {
		File file = new File(this.rootpath + File.separator + dirname);
		return file.exists();
	}

	public boolean isFileExist(String path, String filename) {
		File file = new File(this.rootpath + File.separator + path
				+ File.separator + filename);
		return file.exists();
	}
	public List<ResourceInfo> getFileList(String path){
		List<ResourceInfo> list=new ArrayList<ResourceInfo>();
		File file=new File(this.rootpath+ File.separator +path);
		File [] files=file.listFiles();
		// A folder that doesn't exist yet lists as empty.
		if(files==null)return list;
		for(int i=0;i<files.length;i++){
			ResourceInfo res=new ResourceInfo();
			res.setTitle(files[i].getName());
			res.setSize(files[i].length()+"");
			list.add(res);
		}
		return list;
	}
	public File writeToSD(String path, String filename, InputStream input)
			throws Exception {
		File file = null;
		OutputStream output = null;
		if (!isInsideDir(path, filename)) {
			throw new IOException("Invalid file name: " + filename);
		}
		createDirs(path);
		file = createFile(path, filename);
		output = new BufferedOutputStream(new FileOutputStream(file));
		try {
			byte buff[] = new byte[C.Mp3.MAXBUFFER];
			int temp = 0;
			while ((temp = input.read(buff)) != -1) {
				// A short read writes only the bytes read, a full read the whole buffer: a
				// 300000-byte stream read in full chunks writes 122880, 122880, then 54240.
				if(temp<C.Mp3.MAXBUFFER){
					output.write(buff,0,temp);
					continue;
				}
				output.write(buff);
			}
			output.flush();
		} catch (Exception e) {
			// A broken download leaves no partial file, which a later one would take as done.
			file.delete();
			throw e;
		} finally {
			output.close();
		}
		return file;
	}

	private boolean isInsideDir(String path, String filename) throws IOException {
		File base = new File(this.rootpath + File.separator + path).getCanonicalFile();
		File target = new File(this.rootpath + File.separator + path
				+ File.separator + filename).getCanonicalFile();
		// Both paths are canonical, so "../x" or a link leading out of the folder fails. The
		// appended separator also fails an empty name, which resolves to the folder itself, and
		// stops a sibling such as mp3x from matching mp3.
		return target.getPath().startsWith(base.getPath() + File.separator);
	}
}
