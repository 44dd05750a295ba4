/*
 * Measures acceleration against a sliding window of earlier fixes. For each fix, the reference is
 * the newest stored fix that is at least the set time older, and the speed gained since then,
 * divided by the actual gap, gives m/s². Subclasses change the settings, the sign of the gain, the
 * text and the clips through the protected hooks. After an alert the window is emptied, so the
 * next value needs another full interval counted from the alert fix.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.R;
import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.controler.MessagePool;

import java.util.LinkedList;

/**
 * 急加速：与至少早设定时间的最新定位点相比，每秒增加的速度达到设定值就报警
 */
public abstract class MsgOverAccelebration extends YesMessage {

    /**
     * 可作参考点的定位点，队头最老
     */
    private final LinkedList<Location> fixes = new LinkedList<Location>();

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

            // A negative limit turns the rule off, and no fixes are stored while it is off.
            if (valueLimit < 0 || timeLimit < 0) {
                return;
            }

            // 参考点：至少早设定时间的最新定位点，更早的点不再需要
            while (fixes.size() > 1 && (endMoment - fixes.get(1).getTime()) / 1000f >= timeLimit) {
                fixes.removeFirst();
            }
            Location start = fixes.peekFirst();
            float seconds = start == null ? 0 : (endMoment - start.getTime()) / 1000f; // ms -> s
            // Until there is enough history, no value is shown. Continuing the example, a speed of
            // 0 at 1 s and 8 at 3 s gives (8 - 0) / 2 = 4 m/s².
            if (seconds > 0 && seconds >= timeLimit) {
                float value = getGained(start.getSpeed(), endSpeed) / seconds;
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
                    fixes.clear(); // 报警后从报警点重新计算
                }
            }
            fixes.add(mLocation);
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
