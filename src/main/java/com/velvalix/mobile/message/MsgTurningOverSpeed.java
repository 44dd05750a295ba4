/*
 * Detects turning too fast by keeping a queue of recent fixes and checking, over a window at least
 * timeLimit long, the average speed and the bearing change from the oldest fix to the newest.
 * calculate(Location) converts the speed limit to m/s, appends the fix and calls calculate(...) to
 * walk the queue. Once the window is long enough, the walk may queue an alert, then drops the
 * oldest entry and recurses until the remaining span is shorter than timeLimit. The queue is
 * static, so all instances share it.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.R;
import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.controler.MessagePool;

import java.util.LinkedList;
import java.util.List;

/**
 * 转弯超速提醒 如果一段时间内平均速度超过设定值就报警
 *
 */
public abstract class MsgTurningOverSpeed extends YesMessage {

    /**
     * Shared by every instance, oldest fix first. It keeps growing until the fixes it holds span
     * timeLimit.
     */
    private static List<Holder> list = new LinkedList<Holder>();

    long sumTime;

    private float sumSpeed;

    private float mDirection;

    public MsgTurningOverSpeed(Context context) {
        super(context);
    }

    @Override
    public void calculate(Location mLocation) {

        if (setting.getTurnOverSpeedAlert()) {// 打开转弯超速提醒

            long endMoment = mLocation.getTime();
            float endSpeed = mLocation.getSpeed();// m/s

            float endDirection = mLocation.getBearing();

            float speedLimit = setting.getTurnOverSpeed();// km/h
            // This value is later compared directly with differences of Location.getTime values,
            // which are milliseconds.
            float timeLimit = setting.getTurnOverTime();
            float directionLimit = setting.getTurnOverDegree();// angle

            if (speedLimit < 0 || timeLimit < 0 || directionLimit < 0) {
                return;
            }

            // For example, 36 km/h becomes 10 m/s, the same unit as getSpeed.
            speedLimit = speedLimit * 1000 / 3600;// km/h -> m/s

            // 使用LinkList来存储数据两条数据之间的跨度要尽可能小，不然会影响移动平均的精度
            Holder holder = new Holder();
            holder.speed = endSpeed;
            holder.moment = endMoment;
            holder.direction = endDirection;
            list.add(holder);

            calculate(endDirection, speedLimit, directionLimit, timeLimit);
        }
    }

    /**
     * 要用基于移动平均法的预判机制
     *
     * @param endDirection
     * @param speedLimit
     * @param directionLimit
     * @param timeLimit
     */
    void calculate(float endDirection, float speedLimit, float directionLimit,
                   float timeLimit) {

        boolean isDeleteFromFirst = false;

        /**
         * list是一个队列，队尾是最新的数据，队头是最老的数据，累加相邻数据的时间差得到时间跨度
         */
        for (int i = 1; i < list.size(); i++) {
            // sumTime is not reset inside the loop, so at index i it holds the span from the
            // oldest fix to fix i.
            sumTime += list.get(i).moment - list.get(i - 1).moment;
            if (i == 1) {
                // The sum starts from the oldest speed, so dividing by i + 1 averages all fixes
                // from 0 to i.
                sumSpeed = list.get(0).speed;
            }
            sumSpeed += list.get(i).speed;
            // Bearing change from the oldest fix to the newest. The check below accepts only
            // values between directionLimit and 360 - directionLimit to allow for wrap-around:
            // with a limit of 30, bearings of 350 and 10 give 340, which is not below 330, so no
            // alert.
            mDirection = Math.abs(endDirection - list.get(0).direction);
            setMessage("转弯速度：" + sumSpeed / (i + 1) + " 度数：" + mDirection);

            // 时间跨度够了就做预判
            if (sumTime >= timeLimit) {
                if (sumSpeed / (i + 1) > speedLimit && mDirection >
                        directionLimit && mDirection < (360 - directionLimit)) {
                    MessageBox mEMessage = new MessageBox(this);
                    mEMessage.message = "亲！转弯有点快哟！";
                    switch (setting.getVoice()) {
                        case 0:
                            mEMessage.id = R.raw.turnover_0;
                            break;
                        case 1:
                            mEMessage.id = R.raw.turnover_1;
                            break;
                        case 2:
                            mEMessage.id = R.raw.turnover_2;
                            break;
                    }
                    MessagePool.addVoice(context, mEMessage);
                }
                // The loop keeps going after the flag is set, and every later index is checked
                // against the same span test too.
                isDeleteFromFirst = true;
            }
        }

        if (isDeleteFromFirst) {
            list.remove(0);
            sumTime = 0;
            // The recursion starts again from sumTime = 0 on the shortened queue. It ends when no
            // index reaches timeLimit, so each level removes exactly one fix.
            calculate(endDirection, speedLimit, directionLimit, timeLimit);
        }

        // Cleared so that the next location starts summing from zero.
        sumTime = 0;
    }

    public abstract void setMessage(String msg);

    /**
     * One fix's bearing, time in ms and speed in m/s as stored in the queue.
     */
    class Holder {
        float direction;
        long moment;
        float speed;
    }
}
