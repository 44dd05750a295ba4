package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.R;
import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.controler.MessagePool;

/**
 * 急加速：参考点之后经过设定时间，每秒增加的速度达到设定值就报警
 */
public abstract class MsgOverAccelebration extends YesMessage {

    /**
     * -1 means no reference fix yet.
     */
    private long startMoment = -1;

    private float startSpeed;

    public MsgOverAccelebration(Context context) {
        super(context);
    }

    @Override
    public void calculate(Location mLocation) {
        if (isAlertOn()) {
            long endMoment = mLocation.getTime();
            float endSpeed = mLocation.getSpeed(); // m/s
            float valueLimit = getValueLimit(); // m/s²
            float timeLimit = getTimeLimit(); // s

            if (valueLimit < 0 || timeLimit < 0) {
                return;
            }

            if (startMoment == -1) {
                startMoment = endMoment;
                startSpeed = endSpeed;
                return;
            }

            float seconds = (endMoment - startMoment) / 1000f; // ms -> s
            if (seconds > 0 && seconds >= timeLimit) {
                float value = getGained(startSpeed, endSpeed) / seconds;
                setMessage(value);
                if (value >= valueLimit) {
                    MessageBox mEMessage = new MessageBox(this);
                    mEMessage.message = getText();
                    switch (setting.getVoice()) {
                        case 0:
                            mEMessage.id = getClips()[0];
                            break;
                        case 1:
                            mEMessage.id = getClips()[1];
                            break;
                        case 2:
                            mEMessage.id = getClips()[2];
                            break;
                    }
                    MessagePool.addVoice(context, mEMessage);
                }
                startMoment = endMoment;
                startSpeed = endSpeed;
            }
        }
    }

    protected boolean isAlertOn() {
        return setting.getAccelebrateAlert();
    }

    protected float getValueLimit() {
        return setting.getAccelebrateUpValue();
    }

    protected float getTimeLimit() {
        return setting.getAccelebrateUpTime();
    }

    /** 参考点到当前点增加的速度 */
    protected float getGained(float startSpeed, float endSpeed) {
        return endSpeed - startSpeed;
    }

    protected String getText() {
        return "亲！加速有点急哟！";
    }

    protected int[] getClips() {
        return new int[] { R.raw.accelebration_0, R.raw.accelebration_1, R.raw.accelebration_2 };
    }

    public abstract void setMessage(float accelebration);
}
