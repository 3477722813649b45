/*
 * Keeps a current ResourceInfo and a first-run flag in static fields, shared across the process
 * and back to null and true when it restarts.
 */
package com.jason.util;

import android.app.Application;

import com.jason.module.ResourceInfo;

public class Global extends Application {
	static ResourceInfo res;
	static boolean FIRSTRUN=true;

	public static ResourceInfo getRes() {
		return res;
	}

	public static void setRes(ResourceInfo res) {
		Global.res = res;
	}

	public static boolean isFIRSTRUN() {
		return FIRSTRUN;
	}

	public static void setFIRSTRUN(boolean fIRSTRUN) {
		FIRSTRUN = fIRSTRUN;
	}
	
	
	
}
