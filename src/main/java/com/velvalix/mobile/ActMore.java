/*
 * Settings menu screen: a sliding drawer lists three voice choices, and picking one stores it
 * through the shared setting object, marks that row's icon as selected, updates the voice label
 * and closes the drawer. Tapping the voice row opens or closes the drawer. The other rows start
 * the warning-settings or about screens, ask to exit, or check for updates. The activity registers
 * itself with ActBox on create and removes itself on destroy, so the two calls must stay paired.
 */
package com.velvalix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

public class ActMore extends ActBase {
    SlidingDrawer amr_sd ;
    ImageView amr_child_voice ;
    ImageView amr_boy_voice ;
    ImageView amr_girl_voice ;
    TextView amr_voice ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView2(R.layout.act_more);
        ActBox.addAct(this);
        
        amr_sd =(SlidingDrawer) findViewById(R.id.amr_sd) ;
        amr_child_voice = (ImageView) findViewById(R.id.amr_child_voice) ;
        amr_boy_voice = (ImageView) findViewById(R.id.amr_boy_voice) ;
        amr_girl_voice = (ImageView) findViewById(R.id.amr_girl_voice) ;
        amr_voice = (TextView) findViewById(R.id.amr_voice) ;
        
        findViewById(R.id.amr_logout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialogExit(ActMore.this) ;
            }
        });      
        
        findViewById(R.id.warn_setup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startActivity(new Intent(ActMore.this,ActWarnSetup.class)) ;
            }
        });
        
        // Restores the stored choice before any click listener exists. It must run after the three
        // icons and the label are looked up above, or setVoice would dereference null fields. It
        // also writes the same value back to the setting.
        setVoice(setting.getVoice()) ;
        
        
        // Row-to-code mapping: the boy row stores 1, the girl row 0 and the child row 2, matching
        // the cases in setVoice.
        findViewById(R.id.amr_boy_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setVoice(1) ;
            	amr_sd.animateClose()  ;
            }
        });
        findViewById(R.id.amr_girl_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setVoice(0) ;
            	amr_sd.animateClose()  ;
            }
        });
        findViewById(R.id.amr_child_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setVoice(2) ;
            	amr_sd.animateClose()  ;
            }
        });
       // Each tap of the voice row flips the drawer between open and closed.
       findViewById(R.id.amr_voice_layout).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               if (amr_sd.isOpened()) {
            	   amr_sd.animateClose() ;
			} else {
				amr_sd.animateOpen() ;
			}
           }
       });
       
       findViewById(R.id.amr_about).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   startActivity(new Intent(ActMore.this, ActAbout.class)) ;
           }
       });
       
       findViewById(R.id.amr_update).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   checkUpdate() ;
           }
       });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActBox.removeAct(this);
    }

    // 0 = female voice, 1 = male voice, 2 = child voice
    private void setVoice(int voice){
    	// Persists first, then redraws. Each icon shows the selected image only when its code
    	// matches, so for 0, 1 or 2 exactly one icon is marked. Any other value clears all three
    	// icons and leaves the label text unchanged, because no case matches.
    	setting.setVoice(voice) ;
    	amr_boy_voice.setImageResource(voice == 1 ? R.drawable.alert_select_on: R.drawable.alert_select_nomal) ;
    	amr_girl_voice.setImageResource(voice == 0 ? R.drawable.alert_select_on: R.drawable.alert_select_nomal) ;
    	amr_child_voice.setImageResource(voice == 2 ? R.drawable.alert_select_on: R.drawable.alert_select_nomal) ;
    	
    	switch (voice) {
		case 1:
			amr_voice.setText("男声") ;
			break;
			
		case 0:
			amr_voice.setText("女声") ;
			break;
			
		case 2:
			amr_voice.setText("童声") ;
			break;
		}
    }
}
