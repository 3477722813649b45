/*
 * Pairs one lyric line's text with an integer time; both are set in the constructor, can be
 * changed later, and toString prints both.
 */
package com.jason.module;

public class LrcInfo {
	private int time;
	private String word;
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public LrcInfo(int time, String word) {
		super();
		this.time = time;
		this.word = word;
	}
	
	@Override
	public String toString() {
		return "LrcInfo [time=" + time + ", word=" + word + "]";
	}
	
	

}
