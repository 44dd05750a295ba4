/*
 * Shows the HUD screen by inflating the hud layout and drawing the direction text with the font
 * file fonts/7segm.ttf loaded from the app's assets.
 */
package com.velvalix.mobile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

/**
 * HUD 主页
 * 
 * */
public class ActHud extends ActBase {
    TextView hud_direction ;
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.hud);
        hud_direction = (TextView)findViewById(R.id.hud_direction) ;
        // The font is loaded from assets again on every onCreate, so each new instance reloads it.
        hud_direction.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/7segm.ttf"));
    };
    
}
