/*
 * Form for tuning detection thresholds. onCreate fills thirteen text fields from a YesSetting and
 * binds a toggle to its stop-judging flag. The confirm button then parses every field as a float
 * and writes each one back. Fields are parsed and written one at a time in a fixed order, so a
 * parse failure part way through leaves the earlier values saved. Unlike the screens built on
 * ActBase, this activity creates its own YesSetting and does not register with ActBox.
 */
package com.velvalix.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velvalix.mobile.constant.YesSetting;

public class ActSetup extends Activity {
	protected static final String TAG = ActSetup.class.getSimpleName() ;
	EditText  as_direction_prompt_degree,
	 as_direction_prompt_second, as_drive_time, as_over_accelebration_value,
	 as_over_accelebration_time, as_down_accelebration, as_over_speed_value,
	 as_over_speed_time, as_parking_time, as_turn_over_degrees,
	 as_turn_over_speed, as_turn_over_time, as_drifting ;
	
	ToggleButton as_judge ;
	
	/**
	 * Stays null until onCreate, and every field fill, toggle change and save goes through it.
	 */
	YesSetting setting = null ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		// Must be created before the fields are filled below, since every getter call reads
		// through it.
		setting = new YesSetting(this) ;
		
		as_direction_prompt_degree = (EditText) findViewById(R.id.as_direction_prompt_degree) ;
		as_direction_prompt_second = (EditText) findViewById(R.id.as_direction_prompt_second) ;
		as_drive_time =  (EditText) findViewById(R.id.as_drive_time) ;
		as_over_accelebration_value = (EditText) findViewById(R.id.as_over_accelebration_value) ;
		as_over_accelebration_time = (EditText) findViewById(R.id.as_over_accelebration_time) ;
		as_down_accelebration =  (EditText) findViewById(R.id.as_down_accelebration) ;
		as_over_speed_value = (EditText) findViewById(R.id.as_over_speed_value) ;
		as_over_speed_time =  (EditText) findViewById(R.id.as_over_speed_time) ;
		as_parking_time =  (EditText) findViewById(R.id.as_parking_time) ;
		as_turn_over_degrees =  (EditText) findViewById(R.id.as_turn_over_degrees) ;
		as_turn_over_speed =  (EditText) findViewById(R.id.as_turn_over_speed) ;
		as_turn_over_time = (EditText) findViewById(R.id.as_turn_over_time) ;
		as_drifting = (EditText) findViewById(R.id.as_drifting) ;
		
		// Concatenating with an empty string turns each stored number into its Java string form,
		// which is what the save handler later parses back.
		as_direction_prompt_degree.setText(""+setting.getDirectionDegrees()) ;
		as_direction_prompt_second.setText(""+setting.getDirectionTime()) ;
		as_drive_time.setText(""+setting.getDrivingTime()) ;
		
		as_judge = (ToggleButton) findViewById(R.id.as_judge) ;
		as_judge.setTextOn("开车") ;
		as_judge.setTextOff("行走") ;
		// The check state is restored before the listener is attached, so restoring it does not
		// trigger a flip of the stored flag.
		as_judge.setChecked(setting.needJudgeStop()) ;
		as_judge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change inverts the stored flag instead of reading isChecked, so the button
				// and the flag stay in step only as long as every change passes through this
				// listener.
				setting.setNeedJudgeStop(!setting.needJudgeStop()) ;
				Log.i(TAG, "need: " + setting.needJudgeStop()) ;
			}
		});
		
		
		as_over_accelebration_value.setText(""+setting.getAccelebrateUpValue()) ;
		as_over_accelebration_time.setText(""+setting.getAccelebrateUpTime()) ;
		as_down_accelebration.setText(""+setting.getAccelebrateDownValue()) ;
		as_over_speed_value.setText(""+setting.getOverSpeedValue()) ;
		as_over_speed_time.setText(""+setting.getOverSpeedTime()) ;
		as_parking_time.setText(""+setting.getParkingTime()) ;
		as_turn_over_degrees.setText(""+setting.getTurnOverDegree()) ;
		as_turn_over_speed.setText(""+setting.getTurnOverSpeed()) ;
		as_turn_over_time.setText(""+setting.getTurnOverTime()) ;
		as_drifting.setText(""+setting.getDriftAccelebration()) ;
		
		findViewById(R.id.as_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Float.valueOf throws NumberFormatException on empty or non-numeric text, after
				// trimming surrounding whitespace. The catch below turns that into a toast. Each
				// setter runs before the next field is parsed.
				try { 
					
					setting.setDirectionDegrees(Float.valueOf(as_direction_prompt_degree.getText().toString())) ;
					setting.setDirectionTime(Float.valueOf(as_direction_prompt_second.getText().toString())) ;
					setting.setDrivingTime(Float.valueOf(as_drive_time.getText().toString())) ;
					setting.setAccelebrateUpValue(Float.valueOf(as_over_accelebration_value.getText().toString())) ;
					setting.setAccelebrateUpTime(Float.valueOf(as_over_accelebration_time.getText().toString())) ;
					setting.setAccelebrateDownValue(Float.valueOf(as_down_accelebration.getText().toString())) ;
					setting.setOverSpeedValue(Float.valueOf(as_over_speed_value.getText().toString())) ;
					setting.setOverSpeedTime(Float.valueOf(as_over_speed_time.getText().toString())) ;
					setting.setParkingTime(Float.valueOf(as_parking_time.getText().toString())) ;
					setting.setTurnOverDegree(Float.valueOf(as_turn_over_degrees.getText().toString())) ;
					setting.setTurnOverSpeed(Float.valueOf(as_turn_over_speed.getText().toString())) ;
					setting.setTurnOverTime(Float.valueOf(as_turn_over_time.getText().toString())) ;
					setting.setDriftAccelebration(Float.valueOf(as_drifting.getText().toString())) ;

					// finish() is reached only when all thirteen fields have parsed, so the screen
					// closes only after a full save.
					Toast.makeText(ActSetup.this, "已设置...", Toast.LENGTH_SHORT).show() ;
					finish() ;
				} catch (Exception e) {
					e.printStackTrace() ;
					Toast.makeText(ActSetup.this, "有空数据,请检验后再次确认...", Toast.LENGTH_LONG).show() ;
				}
			}
		});
	}
}
