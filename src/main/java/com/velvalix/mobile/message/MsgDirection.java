/*
 * Passes each fix's bearing to the subclass for display. A fix without a bearing changes nothing,
 * so the last direction shown stays on screen.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

/**
 * 指南针方向
 */
public abstract class MsgDirection extends YesMessage {

    public MsgDirection(Context context) {
        super(context);
    }

    @Override
    public void calculate(Location mLocation) {
        if (mLocation.hasBearing()) {
            setMessage(mLocation.getBearing());
        }
    }

    public abstract void setMessage(float direction);
}
