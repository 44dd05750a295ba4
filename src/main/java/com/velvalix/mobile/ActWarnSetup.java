/*
 * Warning-settings screen: seven image switches each flip one stored alert flag, and an over-speed
 * limit is chosen on a seek bar inside a sliding drawer. While the user drags, a bubble above the
 * bar is moved and relabelled. The limit is stored only when the confirm button is pressed after a
 * drag, with the fromUser flag passing that fact from the listener to the button. onCreate must
 * read the screen width before the first setSpeedView call, because the bubble position is
 * computed from it.
 */
package com.velvalix.mobile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

public class ActWarnSetup extends ActBase {
    protected static final String TAG = ActWarnSetup.class.getSimpleName();
    ImageView aws_turn_over_speed, aws_drive_direction, aws_accelebrate,
            aws_accelebrate2, aws_drive_over_time, aws_park_over_time,
            aws_over_speed;
    
    LinearLayout aws_bubble_layout;
    
    SeekBar aws_seekBar;
    TextView aws_bubble ;
    SlidingDrawer aws_slid ;
    TextView aws_over_speed_alert ;

    /**
     * Set by the seek bar listener on user drags and cleared by the confirm button, so confirming
     * without dragging skips the write. It stays true, even if the drawer is closed by tapping the
     * label, until a confirm consumes it.
     */
    private boolean fromUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActBox.addAct(this);
        setContentView2(R.layout.act_warn_setup);
        
        WindowManager wm = this.getWindowManager();
        // Full display width in pixels. setSpeedView subtracts fixed margins from it, so it must
        // be set before that first call.
        screenwidth = wm.getDefaultDisplay().getWidth();

        
        aws_over_speed = (ImageView) findViewById(R.id.aws_over_speed);
        aws_turn_over_speed = (ImageView) findViewById(R.id.aws_turn_over_speed);
        aws_drive_direction = (ImageView) findViewById(R.id.aws_drive_direction);
        aws_accelebrate = (ImageView) findViewById(R.id.aws_accelebrate);
        aws_accelebrate2 = (ImageView) findViewById(R.id.aws_accelebrate2);
        aws_drive_over_time = (ImageView) findViewById(R.id.aws_drive_over_time);
        aws_park_over_time = (ImageView) findViewById(R.id.aws_park_over_time);
        
        aws_bubble_layout = (LinearLayout) findViewById(R.id.aws_bubble_layout);
        aws_bubble = (TextView) findViewById(R.id.aws_bubble);
        
        aws_seekBar = (SeekBar) findViewById(R.id.aws_seekBar);
        aws_seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        aws_slid = (SlidingDrawer)findViewById(R.id.aws_slid) ;
         
        
        aws_over_speed_alert = (TextView) findViewById(R.id.aws_over_speed_alert) ;


        // The cast binds before the division, so the stored speed is truncated to int and then
        // divided by 5. A stored 60 gives count 12 and progress 11. A stored 62 also gives 12, so
        // the bubble reads 60 while the label below shows 62Km/H.
        setSpeedView((int)setting.getOverSpeedValue() / 5) ;
        // progress p stands for a speed of (p + 1) * 5
        aws_seekBar.setProgress((int)setting.getOverSpeedValue() / 5 - 1);
        aws_over_speed_alert.setText((int)setting.getOverSpeedValue() + "Km/H") ;
        aws_over_speed_alert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(aws_slid.isOpened()){
                    aws_slid.animateClose();
                }else {
                    aws_slid.animateOpen() ;
                }
            }
        });
        
        findViewById(R.id.aws_progress_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aws_slid.animateClose();
                
                // Writes only after a user drag. The value written is the current progress
                // converted back, e.g. progress 19 stores (19 + 1) * 5 = 100.
                if (fromUser) {
                    setting.setOverSpeedValue((aws_seekBar.getProgress() +1) *5) ;
                    aws_over_speed_alert.setText(((aws_seekBar.getProgress() +1) *5) + "Km/H") ;
                    fromUser = false; 
                }
            }
        });

        setButtonListner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActBox.removeAct(this);
    }

    int screenwidth;

    /**
     * Created as a field initializer, so it already exists when onCreate registers it on the seek
     * bar.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser2) {
            // The setProgress call in onCreate arrives with fromUser2 false, so it neither sets
            // the flag nor moves the bubble a second time.
            if (fromUser2) {
                fromUser = true; // lets the confirm button know the value was changed by the user
                Log.i(TAG, "progress: " + progress);
                // Converts progress back to a count of 5 km/h steps, the same unit onCreate
                // passes.
                setSpeedView(progress +1) ;
            }
            
        }
    };

    /**
     * Divides by display density and adds 0.5 before truncating, which rounds positive results to
     * the nearest integer.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }

    /**
     * Multiplies by density with the same rounding. At density 1.5, 37 dp gives 55.5 + 0.5 = 56
     * px. At density 2.0, 74 + 0.5 truncates to 74 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }

    /**
     * Positions the bubble for count steps of 5 and labels it count * 5, so count 12 shows 60.
     */
    private void setSpeedView(int count){
        // Track width is the screen width minus 40 dp and 37 dp. At 1080 px and density 3 that is
        // 1080 - 120 - 111 = 849 px.
        int width = (screenwidth - dip2px(this,40)-dip2px(this, 37));
        // Integer division by 59: count 12 in that example gives 11 * 849 / 59 = 158 px, and count
        // 1 puts the bubble at 0.
        int left = (count-1)*width/59 ;
        Log.i(TAG, "aws_seekBar.getWidth: " + aws_seekBar.getWidth()
                + " 37 dp to px: " + dip2px(this, 37) 
                + " width: " + width
                + " count: " + count ) ;
        Log.i(TAG, "left: " + left) ;
        // A fresh LayoutParams replaces whatever size and margins the bubble had, so only the left
        // margin set here applies.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = left;
        aws_bubble.setLayoutParams(layoutParams);

        aws_bubble.setText("" + (count ) * 5) ;
        
    }

    /**
     * Draws each of the seven switches from its stored flag. It then gives each switch a click
     * handler that inverts that flag and redraws the image from the re-read value.
     */
    void setButtonListner() {
        aws_over_speed.setImageResource(setting.getOverSpeedAlert() ? R.drawable.switch_on
                : R.drawable.switch_off);
        aws_turn_over_speed
                .setImageResource(setting.getTurnOverSpeedAlert() ? R.drawable.switch_on
                        : R.drawable.switch_off);
        aws_drive_direction
                .setImageResource(setting.getDriveDirectionAlert() ? R.drawable.switch_on
                        : R.drawable.switch_off);
        aws_accelebrate
                .setImageResource(setting.getAccelebrateAlert() ? R.drawable.switch_on
                        : R.drawable.switch_off);
        aws_park_over_time
                .setImageResource(setting.getParkOverTimeAlert() ? R.drawable.switch_on
                        : R.drawable.switch_off);
        aws_drive_over_time
                .setImageResource(setting.getDriveOverTimeAlert() ? R.drawable.switch_on
                        : R.drawable.switch_off);
        aws_accelebrate2
                .setImageResource(setting.getAccelebrate2Alert() ? R.drawable.switch_on
                        : R.drawable.switch_off);

        aws_over_speed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setOverSpeedAlert(!setting.getOverSpeedAlert());
                aws_over_speed.setImageResource(setting.getOverSpeedAlert() ? R.drawable.switch_on
                        : R.drawable.switch_off);
            }
        });
        aws_turn_over_speed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setTurnOverSpeedAlert(!setting.getTurnOverSpeedAlert());
                aws_turn_over_speed
                        .setImageResource(setting.getTurnOverSpeedAlert() ? R.drawable.switch_on
                                : R.drawable.switch_off);
            }
        });
        aws_drive_direction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setDriveDirectionAlert(!setting.getDriveDirectionAlert());
                aws_drive_direction
                        .setImageResource(setting.getDriveDirectionAlert() ? R.drawable.switch_on
                                : R.drawable.switch_off);
            }
        });
        aws_accelebrate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setAccelebrateAlert(!setting.getAccelebrateAlert());
                aws_accelebrate
                        .setImageResource(setting.getAccelebrateAlert() ? R.drawable.switch_on
                                : R.drawable.switch_off);
            }
        });
        aws_accelebrate2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setAccelebrate2Alert(!setting.getAccelebrate2Alert());
                aws_accelebrate2
                        .setImageResource(setting.getAccelebrate2Alert() ? R.drawable.switch_on
                                : R.drawable.switch_off);
            }
        });
        aws_drive_over_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setDriveOverTimeAlert(!setting.getDriveOverTimeAlert());
                aws_drive_over_time
                        .setImageResource(setting.getDriveOverTimeAlert() ? R.drawable.switch_on
                                : R.drawable.switch_off);
            }
        });

        aws_park_over_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setting.setParkOverTimeAlert(!setting.getParkOverTimeAlert());
                aws_park_over_time
                        .setImageResource(setting.getParkOverTimeAlert() ? R.drawable.switch_on
                                : R.drawable.switch_off);
            }
        });
    }
}
