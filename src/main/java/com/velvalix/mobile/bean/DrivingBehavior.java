/*
 * Holds one summary of a drive as plain mutable fields: start and end moments, drive time,
 * distance, speeds, event counts and a set of percentage shares kept as text. Each getter returns
 * the field as last set, and each setter assigns it without any check. Nothing here ties the
 * values together: driveTime is not derived from the two moments, and the percentages are neither
 * parsed nor required to add up. Numeric fields start at zero and String fields at null until a
 * caller sets them.
 */
package com.velvalix.mobile.bean;

public class DrivingBehavior {
    private long startMoment;// 开始时间
    private long endMoment;// 结束时间
    private long driveTime;// 驾驶时间
    private int distance;// 里程
    private int maxSpeed;// 最大车速
    private int averageSpeed;// 平均时速
    private int countTurnOverSpeed;// 过弯速度过快
    private int countBrakes;// 急刹车次数
    private String percentSafeDriving;// 安全驾车时间占比
    private String percentDangerDriving;// 危险驾车
    /**
     * These four speed-band shares, like the other percent fields, hold whatever text the caller
     * supplies; this class neither formats them nor checks that they sum to a whole.
     */
    private String percentSuperLowSpeed;
    private String percentLowSpeed;
    private String percentReasonableSpeed;
    private String percentHighSpeed;

    /**
     * The acceleration and deceleration shares are kept apart from the speed bands and are also
     * plain text with no validation.
     */
    private String percentReasonableAccelebration;
    private String percentReasonableDeceleration;

    public long getStartMoment() {
        return startMoment;
    }

    public void setStartMoment(long startMoment) {
        this.startMoment = startMoment;
    }

    public long getEndMoment() {
        return endMoment;
    }

    public void setEndMoment(long endMoment) {
        this.endMoment = endMoment;
    }

    public long getDriveTime() {
        return driveTime;
    }

    /**
     * This is stored independently of startMoment and endMoment, so a caller that changes either
     * moment must also update this value if the three are meant to agree.
     */
    public void setDriveTime(long driveTime) {
        this.driveTime = driveTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Returns null if the setter was never called, so display code must handle that case.
     */
    public String getPercentSafeDriving() {
        return percentSafeDriving;
    }

    public void setPercentSafeDriving(String percentSafeDriving) {
        this.percentSafeDriving = percentSafeDriving;
    }

    public String getPercentDangerDriving() {
        return percentDangerDriving;
    }

    public void setPercentDangerDriving(String percentDangerDriving) {
        this.percentDangerDriving = percentDangerDriving;
    }

    public int getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getPercentSuperLowSpeed() {
        return percentSuperLowSpeed;
    }

    public void setPercentSuperLowSpeed(String percentSuperLowSpeed) {
        this.percentSuperLowSpeed = percentSuperLowSpeed;
    }

    public String getPercentLowSpeed() {
        return percentLowSpeed;
    }

    public void setPercentLowSpeed(String percentLowSpeed) {
        this.percentLowSpeed = percentLowSpeed;
    }

    public String getPercentReasonableSpeed() {
        return percentReasonableSpeed;
    }

    public void setPercentReasonableSpeed(String percentReasonableSpeed) {
        this.percentReasonableSpeed = percentReasonableSpeed;
    }

    public String getPercentHighSpeed() {
        return percentHighSpeed;
    }

    public void setPercentHighSpeed(String percentHighSpeed) {
        this.percentHighSpeed = percentHighSpeed;
    }

    public String getPercentReasonableAccelebration() {
        return percentReasonableAccelebration;
    }

    public void setPercentReasonableAccelebration(String percentReasonableAccelebration) {
        this.percentReasonableAccelebration = percentReasonableAccelebration;
    }

    public String getPercentReasonableDeceleration() {
        return percentReasonableDeceleration;
    }

    public void setPercentReasonableDeceleration(String percentReasonableDeceleration) {
        this.percentReasonableDeceleration = percentReasonableDeceleration;
    }

    /**
     * Returns 0 both when no braking event was counted and when the setter was never called, since
     * an int field cannot tell the two apart.
     */
    public int getCountBrakes() {
        return countBrakes;
    }

    public void setCountBrakes(int countBrakes) {
        this.countBrakes = countBrakes;
    }

    public int getCountTurnOverSpeed() {
        return countTurnOverSpeed;
    }

    public void setCountTurnOverSpeed(int countTurnOverSpeed) {
        this.countTurnOverSpeed = countTurnOverSpeed;
    }
}
