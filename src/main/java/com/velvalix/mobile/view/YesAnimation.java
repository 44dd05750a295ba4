/*
 * Builds view animations: a rotation about a view's center between two angles, a staggered fade-in
 * of a RelativeLayout's children with the last child showing given text, and a click effect that
 * fades to half opacity while scaling up 1.5 times. The static methods start animations on views
 * directly, while the instance methods return Animation objects for the caller to start.
 */
package com.velvalix.mobile.view;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class YesAnimation {
	private static final String TAG = null;

	public static void AniRotateImage(View view,RotateAnimation myAni, Float Degress, long RotateSpeed,float delta) {
		// When the start and end angles differ by less than one degree, no rotation runs and only
		// a log line is written.
		if (Math.abs(delta - Degress) < 1) {
			Log.e(TAG, "Degress: " + Degress + ", " + delta);
		} else {
			Log.d(TAG, "Degress: " + Degress + ", " + delta);
			// Both pivots are 0.5 relative to the view itself, so it turns about its own center.
			RotateAnimation myAni1 = new RotateAnimation(Degress, delta,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			myAni1.setDuration(RotateSpeed);
			myAni1.setFillAfter(true);
			view.startAnimation(myAni1);
			Degress = delta;
		}
	}
	
	/**
	 * 播放效果
	 * 
	 * @param layout
	 *            布局
	 * @param time
	 *            渐变时间
	 * @param centerText
	 *            播放文字
	 * */
	public static void startOpenAnimation(RelativeLayout layout, long time,
			String centerText) {
		layout.setVisibility(View.VISIBLE);
		// 对布局中的每个组件进行动画显示
		for (int i = 0; i < layout.getChildCount(); i++) {
			// 设定单个组件
			View view = layout.getChildAt(i);
			//设置播放文字
			if (i==layout.getChildCount()-1) {
				// The last child must be a TextView, or this cast throws ClassCastException.
				TextView textView=(TextView)view; 
				textView.setText(centerText);
			}
			
			view.setVisibility(View.VISIBLE);
			// Each child's start offset is i*500/max(count-1,1) ms, so three children start at 0,
			// 250 and 500 ms, and a single child starts at 0.
			AnimationSet set = new AnimationSet(true);
			// 生成开场渐变动画效果
			Animation a = new AlphaAnimation(0.0F, 1.0F);
			// 设置透明渐变时间
			a.setDuration(time);
			a.setFillAfter(true);// 保持透明度
			set.addAnimation(a);
			// 保持动画结束时的状态
			set.setFillAfter(true);
			// 设置所有动画的持续时间
			set.setDuration(time);
			// 组件播放动画依次延时启动，延时分布在500毫秒内
			set.setStartOffset(i * 500 / Math.max(layout.getChildCount() - 1, 1));
			// 组件开始进行动画显示
			view.startAnimation(set);
		}

	}

	public Animation clickAnimation(long time) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(getAlphaAnimation(1.0f, 0.5f, time));
		set.addAnimation(getScaleAnimation(time));
		// Setting the set's duration makes the fade and the scale run together for the same time.
		set.setDuration(time);
		return set;
	}

	public Animation getAlphaAnimation(float a, float b, long time) {
		Animation alphaAnimation = new AlphaAnimation(a, b);
		alphaAnimation.setDuration(time);
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	public Animation getScaleAnimation(long time) {
		Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(time);
		return scaleAnimation;
	}

}
