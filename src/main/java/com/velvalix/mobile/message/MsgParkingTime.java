/*
 * Raises an idle-time voice alert when StopJudge reports the vehicle as stopped for longer than
 * the configured minutes. The first fix only sets startMoment. Each later fix reports the elapsed
 * seconds through setMessage, then either lets the window run on while stopped or restarts it when
 * moving. After an alert the window also restarts, so a long stop alerts once per configured span.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.R;
import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.controler.MessagePool;
import com.velvalix.mobile.controler.StopJudge;

/**
 * 怠速时间
 */
public abstract class MsgParkingTime extends YesMessage {

    private long startMoment = -1;

    /**
     * Decides from each Location whether the vehicle counts as stopped; this instance belongs to
     * one MsgParkingTime.
     */
    StopJudge judge;

    public MsgParkingTime(Context context) {
        super(context);
        judge = new StopJudge(context);
    }

    @Override
    public void calculate(Location mLocation) {
        if (setting.getParkOverTimeAlert()) {// 打开怠速时间预警
            long endMoment = mLocation.getTime();
            float thisParkingTime = setting.getParkingTime(); // minute

            if (thisParkingTime < 0) {
                return;
            }

            if (startMoment == -1) {
                startMoment = endMoment;
            } else {

                // Example: 3 minutes becomes 180000 ms, and the comparison below is strict, so
                // exactly 180000 ms elapsed does not alert.
                thisParkingTime = thisParkingTime * 60 * 1000;// m -> ms
                // The elapsed seconds are reported before the stop check, so they show the span
                // even on the fix that restarts it.
                setMessage((endMoment - startMoment) / 1000);

                if (judge.isStop(mLocation)) {
                    if (endMoment - startMoment > thisParkingTime) {
                        MessageBox mEMessage = new MessageBox(this);
                        mEMessage.message = "亲！怠速时间有些长啊！";
                        switch (setting.getVoice()) {
                            case 0:
                                mEMessage.id = R.raw.parking_0;
                                break;
                            case 1:
                                mEMessage.id = R.raw.parking_1;
                                break;
                            case 2:
                                mEMessage.id = R.raw.parking_2;
                                break;
                        }
                        MessagePool.addVoice(context, mEMessage);
                        startMoment = endMoment;
                    }
                } else {
                    startMoment = endMoment;
                }
            }

        }
    }

    public abstract void setMessage(long time);
}
