/*
 * Adds up the straight-line metres between successive fixes and shows the total in whole
 * kilometres, truncated, so 2780 m shows as 2. The first fix only sets the starting point.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

/**
 * 行驶里程
 */
public abstract class MsgDistance extends YesMessage {

    private Location lastLocation;

    // m
    private float distance;

    public MsgDistance(Context context) {
        super(context);
    }

    @Override
    public void calculate(Location mLocation) {
        if (lastLocation != null) {
            distance += lastLocation.distanceTo(mLocation);
        }
        lastLocation = mLocation;
        // m -> km
        setMessage((int) (distance / 1000));
    }

    public abstract void setMessage(int distance);
}
