/*
 * Shows a three-page swipeable intro once per version code. On launch it compares the stored
 * version with the installed one and, if they match, forwards straight to ActFlash. Otherwise it
 * records the new version at once, builds one full-screen image per drawable id and sets up a
 * ViewPager. Page changes slide a dot indicator and, on the last page, reveal an open button after
 * a short delay. Both the open button and the finish view lead to ActFlash.
 */
package com.velvalix.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.velvalix.mobile.constant.YesSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
@SuppressLint("HandlerLeak")
public class ActGuide extends ActBase {
	/**
	 * Handler message codes: show the open button after the last page is reached, or hide it after
	 * leaving that page.
	 */
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;

	private ViewPager pager;
	private int[]ids={R.drawable.wel1,R.drawable.wel2,R.drawable.wel3};
	private List<View> guides=new ArrayList<View>();
	private ImageView curDot;
	private ImageView guide_open;
	/**
	 * Dot width in pixels, read again before each draw; one page step moves the dot by this much.
	 */
	private int offset;
	/**
	 * Page the dot sits on; it is updated only after moveCursorTo runs, so it holds the previous
	 * page during the move.
	 */
	private int curPos = 0;
	
	private YesSetting mSetting;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		mSetting = new YesSetting(this);
		if (mSetting.getVersionInt() != getVersionCode(this)) {
			// The version is saved before the guide is shown, so leaving midway still counts as
			// having seen it.
			mSetting.setVersionInt(getVersionCode(this));
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
			setContentView(R.layout.guide);

			for (int i = 0; i < ids.length; i++) {
				ImageView iv=new ImageView(this);
				iv.setImageResource(ids[i]);
				ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				iv.setLayoutParams(params);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				guides.add(iv);
			}

			curDot = (ImageView) findViewById(R.id.cur_dot);
			guide_open = (ImageView) findViewById(R.id.guide_open);

			guide_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ActGuide.this, ActFlash.class));
					finish();
				}
			});
			
			findViewById(R.id.guide_finish).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ActGuide.this, ActFlash.class));
					finish();
				}
			});

			curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					offset = curDot.getWidth();
					return true;
				}
			});

			GuidePagerAdapter adapter = new GuidePagerAdapter(guides);

			pager = (ViewPager) findViewById(R.id.contentPager);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					moveCursorTo(position);

					// Reaching the last page shows the open button after 500 ms; leaving it
					// cancels any pending show and hides the button after 100 ms. Going from page
					// 1 to 2 schedules the show, 2 to 1 removes it and schedules the hide, and 0
					// to 1 does neither.
					if (position == ids.length - 1) {
						handler.sendEmptyMessageDelayed(TO_THE_END, 500);
					} else if (curPos == ids.length - 1){
						handler.removeMessages(TO_THE_END);
						handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
					}

					curPos = position;
				}
			});
		} else {
			startActivity(new Intent(this, ActFlash.class));
			finish();
		}
	}

	/**
	 * Created with the instance before onCreate runs, so it is ready when the page listener first
	 * posts to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TO_THE_END) {
				guide_open.setVisibility(View.VISIBLE);
			} else if (msg.what == LEAVE_FROM_END) {
				guide_open.setVisibility(View.GONE);
			}
		}

	};
	private void moveCursorTo(int position) {
		// Animates from the old page's x to the new one's. With a 20 px dot, going from page 0 to
		// 2 slides from 0 to 40 px, and fillAfter keeps the dot there because the view itself
		// never moves.
		TranslateAnimation anim = new TranslateAnimation(offset * curPos, offset * position, 0 , 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		curDot.startAnimation(anim);
	}
}
