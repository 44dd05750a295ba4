/*
 * Shows every fix's bearing and announces a new compass point once the heading has stayed more
 * than the set angle away from the last announced heading for the set time, measured in fix time.
 * announced holds the last announced bearing, and changeMoment holds the moment the heading left
 * it. A fix that comes back within the angle clears changeMoment, so the time must be held without
 * a break. The bearing is rounded to one of eight 45-degree points, and that point picks both the
 * text and the clip.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.R;
import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.controler.MessagePool;

/**
 * 行驶方向提醒：方向偏离上次提醒的方向超过设定角度，并保持设定时间，就播报新方向
 */
public abstract class MsgDirectionPrompt extends YesMessage {

    // 北、东北、东、东南、南、西南、西、西北
    private static final String[] NAMES = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

    /**
     * Rows follow the order of NAMES; the column is picked by the voice setting, 0 to 2.
     */
    private static final int[][] CLIPS = {
            { R.raw.orientation_n0, R.raw.orientation_n1, R.raw.orientation_n2 },
            { R.raw.orientation_ne0, R.raw.orientation_ne1, R.raw.orientation_ne2 },
            { R.raw.orientation_e0, R.raw.orientation_e1, R.raw.orientation_e2 },
            { R.raw.orientation_se0, R.raw.orientation_se1, R.raw.orientation_se2 },
            { R.raw.orientation_s0, R.raw.orientation_s1, R.raw.orientation_s2 },
            { R.raw.orientation_sw0, R.raw.orientation_sw1, R.raw.orientation_sw2 },
            { R.raw.orientation_w0, R.raw.orientation_w1, R.raw.orientation_w2 },
            { R.raw.orientation_nw0, R.raw.orientation_nw1, R.raw.orientation_nw2 } };

    /**
     * -1 means nothing has been announced yet.
     */
    private float announced = -1;

    /**
     * Fix time at which the bearing left the announced heading, -1 while it has not.
     */
    private long changeMoment = -1;

    public MsgDirectionPrompt(Context context) {
        super(context);
    }

    @Override
    public void calculate(Location mLocation) {
        if (setting.getDriveDirectionAlert() && mLocation.hasBearing()) {
            long endMoment = mLocation.getTime();
            float bearing = mLocation.getBearing();
            float degreesLimit = setting.getDirectionDegrees(); // angle
            float timeLimit = setting.getDirectionTime(); // s

            // A negative angle or time switches the prompt off, before the bearing is even shown.
            if (degreesLimit < 0 || timeLimit < 0) {
                return;
            }
            setMessage(bearing);

            // Until the first announcement, any bearing starts the timer; after it, only a bearing
            // more than degreesLimit away does.
            if (announced != -1 && getAngle(bearing, announced) <= degreesLimit) {
                changeMoment = -1;
                return;
            }
            if (changeMoment == -1) {
                changeMoment = endMoment;
            }
            if (endMoment - changeMoment >= timeLimit * 1000) { // s -> ms
                // Adding 22.5 centres each 45-degree sector on its point: 90 gives 112.5 / 45 = 2
                // (东), and 350 gives 8, which wraps to 0 (北).
                int point = (int) ((bearing + 22.5f) / 45) % 8;
                MessageBox mEMessage = new MessageBox(this);
                mEMessage.message = "亲！当前行驶方向：" + NAMES[point];
                switch (setting.getVoice()) {
                    case 0:
                        mEMessage.id = CLIPS[point][0];
                        break;
                    case 1:
                        mEMessage.id = CLIPS[point][1];
                        break;
                    case 2:
                        mEMessage.id = CLIPS[point][2];
                        break;
                }
                MessagePool.addVoice(context, mEMessage);
                announced = bearing;
                changeMoment = -1;
            }
        }
    }

    /** 两个方向之间的夹角，0 到 180 度 */
    private static float getAngle(float a, float b) {
        float angle = Math.abs(a - b) % 360;
        // Takes the shorter way round the circle: 350 and 10 differ by 340, which folds to 20.
        return angle > 180 ? 360 - angle : angle;
    }

    public abstract void setMessage(float bearing);
}
