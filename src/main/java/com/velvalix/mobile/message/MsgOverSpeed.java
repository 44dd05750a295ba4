/*
 * Watches speed on each location fix to raise an over-speed voice alert and to build a speed
 * histogram for an eco score. When the alert setting is on, calculate converts the fix's speed to
 * km/h, updates the maximum and one of five band counters, and passes the rounded speed to the
 * subclass through setMessage. If both limits are non-negative, it also checks how long the speed
 * has stayed at or above the limit since moment. It queues a voice message once that span reaches
 * the time limit. getEcoScore turns the band shares into a weighted score.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.velvalix.mobile.R;
import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.controler.MessagePool;

/**
 * 超速
 */
public abstract class MsgOverSpeed extends YesMessage {

    private static final String TAG = MsgOverSpeed.class.getSimpleName();

    /**
     * Total samples taken while the alert is on; getEcoScore divides every band counter by it.
     */
    private float count;

    private float maxSpeed;

    // 0-29 的计数
    private int count0To29;

    // 30-59 的计数
    private int count30To59;

    // 60-89 的计数
    private int count60To89;

    // 90-120 的计数
    private int count90To120;

    // 120+ 的计数
    private int count120Plus;

    /**
     * -1 means no reference time yet. The value is reset to the current fix when the speed drops
     * below the limit or an alert fires, so continuous speeding alerts at most once per time
     * limit.
     */
    private long moment = -1;

    // 0-29 的值
    private float weight0To29 = 0.05f;

    // 30-59 的值
    private float weight30To59 = 0.15f;

    // 60-89 的值
    private float weight60To89 = 0.6f;

    // 90-120 的值
    private float weight90To120 = 0.15f;

    // 120+ 的值
    private float weight120Plus = 0.05f;

    public MsgOverSpeed(Context context) {
        super(context);
    }

    @Override
    public void calculate(Location mLocation) {
        Log.w(TAG, "OVER SPEED ..");
        if (setting.getOverSpeedAlert()) { // 打开超速报警
            long thisMoment = mLocation.getTime();
            // getSpeed is in m/s, and multiplying by 3.6 gives km/h; for example 25 m/s becomes 90
            // km/h and lands in the 90-120 band.
            float speed = mLocation.getSpeed() * 3.6f;
            float speedUpperLimit = setting.getOverSpeedValue(); // km/h
            float timeLimit = setting.getOverSpeedTime(); // s

            if (maxSpeed < speed) {
                maxSpeed = speed;
            }
            count++;
            // Exactly 120 km/h counts in the 90-120 band because that upper bound is inclusive. A
            // negative speed raises count but no band.
            if (speed >= 0 && speed < 30) {
                count0To29++;
            } else if (speed >= 30 && speed < 60) {
                count30To59++;
            } else if (speed >= 60 && speed < 90) {
                count60To89++;
            } else if (speed >= 90 && speed <= 120) {
                count90To120++;
            } else if (speed > 120) {
                count120Plus++;
            }

            // The bands are filled before this check, so the histogram keeps growing even when a
            // limit is negative and no alert is possible.
            if (speedUpperLimit < 0 || timeLimit < 0) {
                return;
            }
            if (moment == -1) {
                moment = thisMoment;
            }

            timeLimit = timeLimit * 1000;// s -> ms
            setMessage((int) speed);

            if (speed >= speedUpperLimit) {
                // Example: limit 100 km/h and 10 s gives 10000 ms. Fixes at or above 100 km/h from
                // t=1000 to t=11000 ms, with moment still at 1000, trigger at 11000, and the
                // window then restarts there.
                if (thisMoment - moment >= timeLimit) {
                    MessageBox mEMessage = new MessageBox(this);
                    mEMessage.message = "亲！速度有些快哟！";
                    // Voice values other than 0, 1 and 2 leave id as the MessageBox constructor
                    // set it.
                    switch (setting.getVoice()) {
                        case 0:
                            mEMessage.id = R.raw.overspeed_0;
                            break;
                        case 1:
                            mEMessage.id = R.raw.overspeed_1;
                            break;
                        case 2:
                            mEMessage.id = R.raw.overspeed_2;
                            break;
                    }
                    MessagePool.addVoice(context, mEMessage);
                    moment = thisMoment;
                }
            } else {
                moment = thisMoment;
            }
        }
    }

    public abstract void setMessage(int speed);

    /**
     * 获取超速评分 这里按速度分为五个区域，60-89 区域权重最高，其他就比较低了
     *
     * @return 评分
     */
    public int getEcoScore() {
        // A count of zero gives NaN, which the cast turns into a score of 0.
        float ab = ((count0To29 / count * weight0To29) + (count30To59
                / count * weight30To59) + (count60To89 / count * weight60To89)
                + (count90To120 / count * weight90To120) + (count120Plus
                / count * weight120Plus));

        // The weights sum to 1, so ab lies between 0.05 and 0.6. If every sample is in the 60-89
        // band, ab = 0.6, and 0.6 * 500 / 3 gives 100, the highest score.
        return (int) (ab * 500 / 3);
    }

    /**
     * 获取超速扣分
     *
     * @param accelebrationExceptions
     * @param decelebrationExceptions
     * @param turnSpeedExceptions
     * @return 扣分
     */
    public int getExeptionScore(int accelebrationExceptions, int decelebrationExceptions,
                                int turnSpeedExceptions) {

        return 0;
    }

}
