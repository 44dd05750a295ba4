/*
 * Stores the app's alert switches, detection thresholds, voice and sound choices, and its
 * first-use, registration and version flags in one private SharedPreferences file. The constructor
 * opens that file and caches it, together with one shared Editor, in static fields. An instance
 * must therefore be constructed before any getter or setter runs, or the call fails on a null
 * field. Each getter returns a built-in default when its key is absent, and each setter writes one
 * key and commits it synchronously.
 */
package com.velvalix.mobile.constant;

import android.content.Context;
import android.content.SharedPreferences;

public class YesSetting {
    /**
     * Name of the preferences file; changing it makes the app read an empty file, so every getter
     * falls back to its default.
     */
    private static final String SETTING_FILE_NAME = "yes_aid_setting";

    /**
     * These key strings are the names stored on disk, so renaming one drops the saved value and
     * its getter returns the default again.
     */
    private static final String PARK_OVER_TIME_ALERT = "PARK_OVER_TIME_ALERT";// 驻车超时提醒
    private static final String DRIVE_OVER_TIME_ALERT = "DRIVE_OVER_TIME_ALERT";// 驾车超时提醒
    private static final String ACCELEBRATE2_ALERT = "ACCELEBRATE2_ALERT";
    private static final String ACCELEBRATE_ALERT = "ACCELEBRATE_ALERT";// 急加急减速提醒
    private static final String DRIVE_DIRECTION_ALERT = "DRIVE_DIRECTION_ALERT";// 行驶方向提醒
    private static final String OVER_SPEED_ALERT = "OVER_SPEED_ALERT";// 超速提醒
    private static final String TURN_OVER_SPEED_ALERT = "TURN_OVER_SPEED_ALERT";// 过弯速超提醒

    public void setParkOverTimeAlert(boolean alert) {
        mEditor.putBoolean(PARK_OVER_TIME_ALERT, alert);
        // commit() writes synchronously on the calling thread and returns whether it succeeded;
        // every setter here ignores that result.
        mEditor.commit();
    }

    /**
     * Every alert switch defaults to true, so each alert stays on until its setter turns it off.
     */
    public boolean getParkOverTimeAlert() {
        return mSP.getBoolean(PARK_OVER_TIME_ALERT, true);
    }

    public void setDriveOverTimeAlert(boolean alert) {
        mEditor.putBoolean(DRIVE_OVER_TIME_ALERT, alert);
        mEditor.commit();
    }

    public boolean getDriveOverTimeAlert() {
        return mSP.getBoolean(DRIVE_OVER_TIME_ALERT, true);
    }

    public void setAccelebrate2Alert(boolean alert) {
        mEditor.putBoolean(ACCELEBRATE2_ALERT, alert);
        mEditor.commit();
    }

    public boolean getAccelebrate2Alert() {
        return mSP.getBoolean(ACCELEBRATE2_ALERT, true);
    }

    public void setAccelebrateAlert(boolean alert) {
        mEditor.putBoolean(ACCELEBRATE_ALERT, alert);
        mEditor.commit();
    }

    public boolean getAccelebrateAlert() {
        return mSP.getBoolean(ACCELEBRATE_ALERT, true);
    }

    public void setDriveDirectionAlert(boolean alert) {
        mEditor.putBoolean(DRIVE_DIRECTION_ALERT, alert);
        mEditor.commit();
    }

    public boolean getDriveDirectionAlert() {
        return mSP.getBoolean(DRIVE_DIRECTION_ALERT, true);
    }

    public void setOverSpeedAlert(boolean alert) {
        mEditor.putBoolean(OVER_SPEED_ALERT, alert);
        mEditor.commit();
    }

    public boolean getOverSpeedAlert() {
        return mSP.getBoolean(OVER_SPEED_ALERT, true);
    }

    public void setTurnOverSpeedAlert(boolean alert) {
        mEditor.putBoolean(TURN_OVER_SPEED_ALERT, alert);
        mEditor.commit();
    }

    public boolean getTurnOverSpeedAlert() {
        return mSP.getBoolean(TURN_OVER_SPEED_ALERT, true);
    }

    /**
     * These are static, so every YesSetting instance shares the same preference handle, and
     * constructing a new instance replaces it for all of them.
     */
    private static SharedPreferences mSP;
    /**
     * One Editor is reused for every write; because each setter commits right away, no change is
     * left pending between calls.
     */
    private static SharedPreferences.Editor mEditor;

    /**
     * Reassigns both static fields on each construction; only the SharedPreferences obtained from
     * the context is kept.
     */
    public YesSetting(Context mContext) {
        mSP = mContext.getSharedPreferences(SETTING_FILE_NAME,
                Context.MODE_PRIVATE);
        mEditor = mSP.edit();
    }

    private static final String OVER_SPEED_TIME = "OVER_SPEED_TIME";

    public float getOverSpeedTime() {
        // Threshold values carry no units in this class and no range checks, so a setter can store
        // zero or a negative number and the getter will return it.
        return mSP.getFloat(OVER_SPEED_TIME, 5.f);
    }

    public void setOverSpeedTime(float time) {
        mEditor.putFloat(OVER_SPEED_TIME, time);
        mEditor.commit();
    }

    private static final String OVER_SPEED_VALUE = "OVER_SPEED_VALUE";

    public float getOverSpeedValue() {
        return mSP.getFloat(OVER_SPEED_VALUE, 120f);
    }

    public void setOverSpeedValue(float speed) {
        mEditor.putFloat(OVER_SPEED_VALUE, speed);
        mEditor.commit();
    }

    private static final String ACCELEBRATE_UP_VALUE = "ACCELEBRATE_UP_VALUE";

    public float getAccelebrateUpValue() {
        return mSP.getFloat(ACCELEBRATE_UP_VALUE, 3.f);
    }

    public void setAccelebrateUpValue(float value) {
        mEditor.putFloat(ACCELEBRATE_UP_VALUE, value);
        mEditor.commit();
    }

    private static final String ACCELEBRATE_UP_TIME = "ACCELEBRATE_UP_TIME";

    public float getAccelebrateUpTime() {
        return mSP.getFloat(ACCELEBRATE_UP_TIME, 2f);
    }

    public void setAccelebrateUpTime(float time) {
        mEditor.putFloat(ACCELEBRATE_UP_TIME, time);
        mEditor.commit();
    }

    private static final String ACCELEBRATE_DOWN_VALUE = "ACCELEBRATE_DOWN_VALUE";

    public float getAccelebrateDownValue() {
        return mSP.getFloat(ACCELEBRATE_DOWN_VALUE, 3.5f);
    }

    public void setAccelebrateDownValue(float value) {
        mEditor.putFloat(ACCELEBRATE_DOWN_VALUE, value);
        mEditor.commit();
    }

    private static final String ACCELEBRATE_DOWN_TIME = "ACCELEBRATE_DOWN_TIME";

    public float getAccelebrateDownTime() {
        return mSP.getFloat(ACCELEBRATE_DOWN_TIME, 5f);
    }

    public void setAccelebrateDownTime(float time) {
        mEditor.putFloat(ACCELEBRATE_DOWN_TIME, time);
        mEditor.commit();
    }

    private static final String TURN_OVER_SPEED = "TURN_OVER_SPEED";

    public float getTurnOverSpeed() {
        // The int literal 35 is widened to the float 35.0, so this behaves exactly like writing
        // 35f.
        return mSP.getFloat(TURN_OVER_SPEED, 35);
    }

    public void setTurnOverSpeed(float speed) {
        mEditor.putFloat(TURN_OVER_SPEED, speed);
        mEditor.commit();
    }

    private static final String TURN_OVER_TIME = "TURN_OVER_TIME";

    public float getTurnOverTime() {
        return mSP.getFloat(TURN_OVER_TIME, 3);
    }

    public void setTurnOverTime(float time) {
        mEditor.putFloat(TURN_OVER_TIME, time);
        mEditor.commit();
    }

    private static final String TURN_OVER_DEGREE = "TURN_OVER_DEGREE";

    public float getTurnOverDegree() {
        return mSP.getFloat(TURN_OVER_DEGREE, 45);
    }

    public void setTurnOverDegree(float degree) {
        mEditor.putFloat(TURN_OVER_DEGREE, degree);
        mEditor.commit();
    }

    private static final String DIRECTION_DEGREES = "DIRECTION_DEGREES";

    public float getDirectionDegrees() {
        return mSP.getFloat(DIRECTION_DEGREES, 45);
    }

    public void setDirectionDegrees(float direction) {
        mEditor.putFloat(DIRECTION_DEGREES, direction);
        mEditor.commit();
    }

    private static final String DIRECTION_TIME = "DIRECTION_TIME";

    public float getDirectionTime() {
        return mSP.getFloat(DIRECTION_TIME, 5);
    }

    public void setDirectionTime(float time) {
        mEditor.putFloat(DIRECTION_TIME, time);
        mEditor.commit();
    }

    private static final String PARKING_TIME = "PARKING_TIME";

    public float getParkingTime() {
        return mSP.getFloat(PARKING_TIME, 3);
    }

    public void setParkingTime(float time) {
        mEditor.putFloat(PARKING_TIME, time);
        mEditor.commit();
    }

    private static final String DRIVING_TIME = "DRIVING_TIME";

    public float getDrivingTime() {
        return mSP.getFloat(DRIVING_TIME, 120);
    }

    public void setDrivingTime(float time) {
        mEditor.putFloat(DRIVING_TIME, time);
        mEditor.commit();
    }

    private static final String DRIFT_ACCELEBRATION = "DRIFT_ACCELEBRATION";

    public float getDriftAccelebration() {
        return mSP.getFloat(DRIFT_ACCELEBRATION, 20f);
    }

    public void setDriftAccelebration(float value) {
        mEditor.putFloat(DRIFT_ACCELEBRATION, value);
        mEditor.commit();
    }

    private static final String VOICE = "VOICE";

    public int getVoice() {
        // Voice is stored as an int with a default of 2; what each number selects is decided by
        // the code that reads it.
        return mSP.getInt(VOICE, 2);
    }

    public void setVoice(int voice) {
        mEditor.putInt(VOICE, voice);
        mEditor.commit();
    }

    private static final String SOUND = "SOUND";

    public boolean getSound() {
        return mSP.getBoolean(SOUND, true);
    }

    public void setSound(boolean on) {
        mEditor.putBoolean(SOUND, on);
        mEditor.commit();
    }

    private static final String FIRST_USE = "FIRST_USE";

    /**
     * Returns true until setFirstUseNo is called; no method turns the flag back on, so only
     * clearing the file restores the first-use state.
     */
    public boolean getFirstUse() {
        return mSP.getBoolean(FIRST_USE, true);
    }

    public void setFirstUseNo() {
        mEditor.putBoolean(FIRST_USE, false);
        mEditor.commit();
    }

    /** 用于判断是否已登记 **/
    private static final String IS_REGIST = "IS_REGIST";

    /**
     * Defaults to false, unlike most flags here, and setRegisted only ever writes true, so
     * registration cannot be undone through this class.
     */
    public boolean isRegist() {
        return mSP.getBoolean(IS_REGIST, false);
    }

    public void setRegisted() {
        mEditor.putBoolean(IS_REGIST, true);
        mEditor.commit();
    }

    /** 判断是否需要停车监测 **/
    private static final String NEED_JUDGE_STOP = "NEED_JUDGE_STOP";

    /**
     * Stop monitoring is on by default and is switched through setNeedJudgeStop.
     */
    public boolean needJudgeStop() {
        return mSP.getBoolean(NEED_JUDGE_STOP, true);
    }

    public void setNeedJudgeStop(boolean need) {
        mEditor.putBoolean(NEED_JUDGE_STOP, need);
        mEditor.commit();
    }

    private static final String VERSION_INT = "VERSION_INT";

    public int getVersionInt() {
        // Returns 0 until setVersionInt is first called, so on a fresh install any positive
        // version number compares as greater.
        return mSP.getInt(VERSION_INT, 0);
    }

    public void setVersionInt(int version) {
        mEditor.putInt(VERSION_INT, version);
        mEditor.commit();
    }
}
