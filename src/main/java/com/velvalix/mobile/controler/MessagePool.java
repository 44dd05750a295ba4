/*
 * Shows each message's text at once through its owner, then queues its voice clip in a static
 * queue that plays one clip at a time. Each clip's completion releases its player and starts the
 * next clip. stopAndClearAll empties the queue and stops the clip that is playing.
 */
package com.velvalix.mobile.controler;

import android.content.Context;
import android.media.MediaPlayer;

import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.constant.YesSetting;

import java.util.LinkedList;

/**
 * 语音消息池：文字立即显示，语音排队依次播放
 */
public class MessagePool {

	private static LinkedList<Integer> voices = new LinkedList<Integer>();

	private static MediaPlayer player = null;

	public static void addVoice(Context context, MessageBox box) {
		if (box.message != null && box.yesMessage != null) {
			box.yesMessage.warn(box.message);
		}
		// id 0 means the caller assigned no clip for this voice.
		if (box.id != 0 && new YesSetting(context).getSound()) {
			voices.add(box.id);
			// A non-null player means a clip is already playing, and its completion will pick up
			// this clip.
			if (player == null) {
				playNext(context.getApplicationContext());
			}
		}
	}

	/**
	 * 播放队头的语音，播完再播下一条；打不开的语音跳过
	 */
	private static void playNext(final Context context) {
		while (!voices.isEmpty()) {
			// MediaPlayer.create returns null for a clip it can't open, and the loop moves on to
			// the next one. If no clip opens, player stays null.
			MediaPlayer mp = MediaPlayer.create(context, voices.poll());
			if (mp != null) {
				player = mp;
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer finished) {
						finished.release();
						player = null;
						playNext(context);
					}
				});
				mp.start();
				return;
			}
		}
	}

	public static void stopAndClearAll() {
		voices.clear();
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
