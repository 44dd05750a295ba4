/*
 * Base for alert rules that are fed location fixes. The constructor stores the context and builds
 * the YesSetting that subclasses read in calculate for enable flags and limits.
 */
package com.velvalix.mobile.message;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.constant.YesSetting;

/**
 * 个性化预警父类
 */
public abstract class YesMessage {
    protected static final String TAG = YesMessage.class.getSimpleName();
    protected Context context;
    protected YesSetting setting = null;

    /**
     * 个性化预警父类的构造方法
     *
     * @param context 上下文对象
     */
    public YesMessage(Context context) {
        this.context = context;
        // Each rule gets its own YesSetting, created before any subclass code runs.
        setting = new YesSetting(context);
    }

    /**
     * 统一调用
     *
     * @param loctation 当前位置
     */
    public abstract void calculate(Location loctation);

    public abstract void warn(String warn);

}
