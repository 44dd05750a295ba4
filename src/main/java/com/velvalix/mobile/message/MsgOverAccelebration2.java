/*
 * Reuses the acceleration window with the braking settings and a reversed gain, so slowing down
 * counts as positive: 20 m/s down to 0 over 5 s gives 4 m/s². Only the hooks differ; the window
 * logic is inherited.
 */
package com.velvalix.mobile.message;

import android.content.Context;

import com.velvalix.mobile.R;

/**
 * 急减速：与急加速同样的计算，比较每秒减少的速度
 */
public abstract class MsgOverAccelebration2 extends MsgOverAccelebration {

    public MsgOverAccelebration2(Context context) {
        super(context);
    }

    @Override
    protected boolean isAlertOn() {
        return setting.getAccelebrate2Alert();
    }

    @Override
    protected float getValueLimit() {
        return setting.getAccelebrateDownValue();
    }

    @Override
    protected float getTimeLimit() {
        return setting.getAccelebrateDownTime();
    }

    @Override
    protected float getGained(float startSpeed, float endSpeed) {
        // Because the gain is reversed, speeding up gives a negative value, which never reaches a
        // non-negative limit.
        return startSpeed - endSpeed;
    }

    @Override
    protected String getText() {
        return "亲！刹车有点急哟！";
    }

    @Override
    protected int[] getClips() {
        return new int[] { R.raw.braking_0, R.raw.braking_1, R.raw.braking_2 };
    }
}
