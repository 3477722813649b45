/*
 * Shared integer codes. START, PAUSE, STOP and SOURCE serve as PlayerService commands and states
 * and must stay distinct as switch labels; MAXBUFFER is 122880 bytes.
 */
package com.jason.util;

public final class C {
	public static final class Mp3{
		public static final int START=0;
		public static final int PAUSE=1;
		public static final int STOP=2;
		public static final int ISFIRSTRUN=3;
		public static final int SOURCE=4;
		public static final int ID_ABOUT=5;
		public static final int ID_EXIT=6;
		public static final int SONG=7;
		public static final int MAXBUFFER=1024*120;
		public static final int SLEEPTIME=2000;
		public static final int ID_UPDATE=8;
	}

	

}
