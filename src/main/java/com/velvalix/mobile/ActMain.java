/*
 * Main driving screen. It requests a GPS fix every second and treats any fix whose computed
 * acceleration reaches the drift threshold as drift. Every other fix goes to LocationBroadcast,
 * which passes it to the registered message behaviours. Their callbacks redraw the digit displays,
 * rotate the compass, and show a short alert bubble. The start button flips the static
 * IS_REMINDING flag, which decides whether GPS updates are dropped on stop and on screen-off. The
 * same flag controls the timer, the keep-screen-on flag and the voice prompts. initValue must run
 * before setListener, because the listeners use the objects it creates.
 */
package com.velvalix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.constant.Params;
import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.controler.LocationBroadcast;
import com.velvalix.mobile.controler.MessagePool;
import com.velvalix.mobile.message.MsgDirection;
import com.velvalix.mobile.message.MsgDirectionPrompt;
import com.velvalix.mobile.message.MsgDistance;
import com.velvalix.mobile.message.MsgOverAccelebration;
import com.velvalix.mobile.message.MsgOverAccelebration2;
import com.velvalix.mobile.message.MsgOverSpeed;
import com.velvalix.mobile.message.MsgParkingTime;
import com.velvalix.mobile.message.MsgTurningOverSpeed;
import com.velvalix.mobile.message.YesMessage;
import com.velvalix.mobile.net.YesNet;
import com.velvalix.mobile.utilaty.Accelebration;
import com.velvalix.mobile.utilaty.FlagCheckTask;
import com.velvalix.mobile.utilaty.NotificationExtend;
import com.velvalix.mobile.utilaty.YesTimer;
import com.velvalix.mobile.view.YesAnimation;

import org.json.JSONObject;

/**
 * 主页面
 */
public class ActMain extends ActBase {
  public static final String TAG = ActMain.class.getSimpleName();

  /**
   * Static, so it outlives this instance. onDestroy resets it to false, so a new activity starts
   * idle. Lifecycle callbacks, screen events and dialogs all read it to decide whether GPS must
   * keep running in the background.
   */
  public static boolean IS_REMINDING = false;
  /**
   * Allows the background voice prompt only once per trip to the background. The home-key receiver
   * clears it, and onRestart sets it again.
   */
  public static boolean need_voice_alert = true;
  protected NotificationExtend notification;

  private static AudioManager audioManage;
  // 指南针扫描
  private ImageView am_compass_scale;
  // 指南针无效
  private View am_compass_invalid;
  // 定位
  private View am_location;
  // gps 图标
  private ImageView am_gps;
  // gps泡
  private TextView am_location_circle;
  // 开始
  private TextView am_switch;
  // 时分
  private LinearLayout am_number1;
  // 速度
  private LinearLayout am_number2;
  // 距离
  private LinearLayout am_number3;
  // 秒
  private LinearLayout am_time_number_layout;
  // 指南针文本
  private View am_compass_txt;
  // 数字层
  private View am_number;
  // 时钟
  private YesTimer timer;
  // 告知层
  private RelativeLayout mUgcLayout;
  // 定位提示泡泡
  private RelativeLayout mLocationBubbleLayout;
  // 语音按钮
  private ImageView am_voice;
  // 设置
  private YesSetting setting;
  // 定位管理器
  private LocationManager lm;
  // 定位监听
  private LocationBroadcast locationBroadcast;
  // 定位
  private Location mLocation;
  // 加速度
  private Accelebration accelebration;
  // 消息管理
  private YesMessage yesMessage;
  // gps 状态显示
  private GpsMsg gpsMsg;
  /**
   * Holds the last compass rotation started by AniRotateImage.
   */
  private RotateAnimation myAni = null;
  /**
   * Last angle the compass scale was drawn at. Each new rotation starts from it, and the 5-degree
   * skip test compares against it.
   */
  private Float degressQuondam = 0.0f; // 显示指南针图片的角度
  private ScreenListener screenListener;
  private FlagCheckTask flagCheckTask;
  private Animation operatingAnim;
  /**
   * Duration in milliseconds of each compass rotation animation.
   */
  private int RotateSpeed = 200;
  /**
   * Indexed by digit value 0-9. Used for the hour and minute digits and for the speed and distance
   * counters.
   */
  private int[] numberResIds = new int[] { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4, R.drawable.n5,
      R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };
  /**
   * Indexed by digit value 0-9. Used only for the two seconds digits in setNumberForTime.
   */
  private int[] timeNumberResIds = new int[] { R.drawable.ln0, R.drawable.ln1, R.drawable.ln2, R.drawable.ln3, R.drawable.ln4,
      R.drawable.ln5, R.drawable.ln6, R.drawable.ln7, R.drawable.ln8, R.drawable.ln9 };

  /**
   * GPS icon states. close means the provider is disabled (gps2). open means it is enabled but has
   * no valid fix (gps3). useful means fixes are arriving (gps1). The compass scale is shown only
   * in the useful state.
   */
  interface GpsMsg {
    void close();

    void open();

    void useful();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 无标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // requestWindowFeature runs before super.onCreate and setContentView, because window features
    // must be requested before content is set.
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.act_main);
    // 添加到activity堆中
    ActBox.addAct(this);
    // initValue must come before setListener. The listeners dereference lm, setting,
    // locationBroadcast, gpsMsg and timer, which initValue assigns.
    initValue();
    setListener();
    setDialVisible();
    setVoiceImage();
    Log.i(TAG, "on create...");

    // Listens for system-dialog closes so the home key can be detected. onDestroy unregisters it.
    registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    notification = new NotificationExtend(this, ActMain.class, null);
  }

  private void setVoiceImage() {
    am_voice.setImageResource(setting.getSound() ? R.drawable.voice_on : R.drawable.voice_off);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Log.i(TAG, "re start..");
    // onStop and screen-off remove GPS updates only when idle, so updates are requested again only
    // in that case.
    if (!IS_REMINDING) {
      setLocationUpdateListener();
    }
    if (notification != null) {
      notification.cancelNotification();
    }
    // Re-arms the one-time background voice prompt for the next home-key press.
    need_voice_alert = true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // 是否关闭了GPS
    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      // 第一次定位
      gpsMsg.open();
    } else {
      gpsMsg.close();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // 状态没有开启时候，取消位置监听
    if (!IS_REMINDING) {
      lm.removeUpdates(listener);
    }
    Log.i(TAG, "stop");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "destroy..");
    // Any exception here is printed, and the remaining cleanup steps after it are skipped.
    try {
      IS_REMINDING = false;
      MessagePool.stopAndClearAll();
      locationBroadcast.setReminding(false);
      locationBroadcast.logout();
      lm.removeUpdates(listener);
      screenListener.unregisterListener();
      timer.stop();
      unregisterReceiver(homeKeyEventReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key, including back and the volume keys, is still passed to super.onKeyDown after this
    // switch.
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:// 退出是否
      dialogExit(this);
      break;

    case KeyEvent.KEYCODE_VOLUME_DOWN:
      // ADJUST_SAME leaves the music volume unchanged and only shows the system volume panel.
      audioManage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
      break;

    case KeyEvent.KEYCODE_VOLUME_UP:
      audioManage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
      break;

    default:
      break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 初始化属性值
   */
  private void initValue() {
    // Creates the services, views and callback objects shared by the listeners. Nothing is
    // registered here except the anonymous objects.
    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    setting = new YesSetting(this);
    audioManage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    accelebration = new Accelebration(this);
    // 初始化控件
    am_compass_scale = (ImageView) findViewById(R.id.am_compass_scale);
    am_location = findViewById(R.id.am_location);
    am_location_circle = (TextView) findViewById(R.id.am_location_circle);
    am_number1 = (LinearLayout) findViewById(R.id.am_number1);
    am_number2 = (LinearLayout) findViewById(R.id.am_number2);
    am_number3 = (LinearLayout) findViewById(R.id.am_number3);
    am_switch = (TextView) findViewById(R.id.am_switch);
    mUgcLayout = (RelativeLayout) findViewById(R.id.ugc_layout);// 告知框
    mLocationBubbleLayout = (RelativeLayout) findViewById(R.id.am_location_bubble_layout);
    am_voice = (ImageView) findViewById(R.id.am_voice);
    am_gps = (ImageView) findViewById(R.id.am_gps);
    am_compass_txt = findViewById(R.id.am_compass_txt);
    am_number = findViewById(R.id.am_number);
    am_time_number_layout = (LinearLayout) findViewById(R.id.am_time_number_layout);
    am_compass_invalid = findViewById(R.id.am_compass_invalid);

    // 初始化服务
    locationBroadcast = new LocationBroadcast();
    // 消息行为的父类
    yesMessage = new YesMessage(this) {
      @Override
      public void warn(String message) {
        alertMessage(message);
      }

      @Override
      public void calculate(Location location) {
      }
    };

    timer = new YesTimer() {
      @Override
      public void setTime(int seconds) {
        // 设置控件
        setNumberForTime(seconds, (ImageView) am_time_number_layout.getChildAt(2), (ImageView) am_time_number_layout.getChildAt(1),
            (ImageView) am_number1.getChildAt(4), (ImageView) am_number1.getChildAt(3), (ImageView) am_number1.getChildAt(1),
            (ImageView) am_number1.getChildAt(0));
        // 提醒提醒
        if (setting.getDriveOverTimeAlert() && !timer.getPrompted() && seconds >= 60.0f * setting.getDrivingTime()) {
          final MessageBox box = new MessageBox(yesMessage);
          box.message = "亲！累了歇会儿吧！";
          // A voice index outside 0-2 leaves box.id at its default value.
          switch (setting.getVoice()) {
          case 0:
            box.id = R.raw.drivingtime_0;
            break;
          case 1:
            box.id = R.raw.drivingtime_1;
            break;
          case 2:
            box.id = R.raw.drivingtime_2;
            break;
          }
          // 说话
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              MessagePool.addVoice(ActMain.this, box);
            }
          });
          // 以提醒
          timer.setPrompted();
        }
      }
    };
    
    // 初始化flag
    flagCheckTask = new FlagCheckTask() {
      @Override
      public void examine(boolean isUseful) {
        if (isUseful) {
          gpsMsg.useful();
        } else {
          gpsMsg.open();
        }
      }
    };
    
    // Each state sets its icon and toggles the compass through compassValid.
    gpsMsg = new GpsMsg() {
      @Override
      public void useful() {
        am_gps.setImageResource(R.drawable.gps1);
        compassValid(true);
      }

      @Override
      public void open() {
        am_gps.setImageResource(R.drawable.gps3);
        compassValid(false);
      }

      @Override
      public void close() {
        am_gps.setImageResource(R.drawable.gps2);
        compassValid(false);
      }
    };
  }
  
  /**
   * The invalid marker and the scale are always shown opposite to each other. INVISIBLE keeps both
   * in the layout, so nothing shifts.
   */
  private void compassValid(boolean isValid){
    am_compass_invalid.setVisibility(isValid ? View.INVISIBLE : View.VISIBLE);
    am_compass_scale.setVisibility(isValid ? View.VISIBLE : View.INVISIBLE);
  }
  
  /**
   * 设置监听
   */
  private void setListener() {
    // 获得GPS的位置信息
    setLocationUpdateListener();
    // 开始事件
    setBeginButtonListener();
    // 更多
    setMoreButtonLinstener();
    // 设置语音按钮监听
    setVoiceButtonListener();
    // 设置定位按钮
    setLocationButtonListner();
    // 设置指南针监听
    setDirectionListener();
    // 设置屏幕监听
    setScreenListener();
    // 设置监听
    setSetupListener();
    // 设置hud监听
    setHudListener();
  }

  private void setHudListener() {
    findViewById(R.id.am_hud).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // 设置悬浮窗
        startActivity(new Intent(ActMain.this, ActHud.class));
      }
    });
  }

  /**
   * 设置表控件的可见性
   */
  private void setDialVisible() {
    // Idle shows the compass text. Reminding shows the number layer instead.
    am_compass_txt.setVisibility(IS_REMINDING ? View.INVISIBLE : View.VISIBLE);
    am_number.setVisibility(IS_REMINDING ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * 开启GPS信息
   */
  private void setLocationUpdateListener() {
    // 开启GPS
    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
  }

  /**
   * 设置定位按钮监听
   */
  private void setLocationButtonListner() {
    // 加载动画
    operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
    LinearInterpolator lin = new LinearInterpolator();
    operatingAnim.setInterpolator(lin);

    am_location.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 是否开启GPS
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          toast("您的GPS开关未打开，请设置后再试！");
          return;
        }
        // 0 means no connected mobile or Wi-Fi network was found.
        if (checkNetState(ActMain.this) == 0) {
          toast("当前网络不可用，请设置后再试！");
          return;
        }
        if (mLocation == null) {
          toast("当前GPS数据无效，请稍后再试！");
          return;
        }
        try {
          am_location_circle.startAnimation(operatingAnim);

          JSONObject jsonObject = new JSONObject();

          jsonObject.put("from", 0);
          jsonObject.put("to", 2);
          jsonObject.put("x", mLocation.getLongitude());
          jsonObject.put("y", mLocation.getLatitude());

          YesNet.HttpListner listner = new YesNet.HttpListner() {
            @Override
            public void success(String response) {
              try {
                // Stops the spinner first, so it stops on every success path, including error
                // result codes.
                am_location_circle.clearAnimation();
                JSONObject res = new JSONObject(response);
                if (res.getInt("resultcode") != 0) {
                  toast("未取得有效位置，请稍后再试！");
                } else {
                  // Checked first because getJSONObject throws when the key is absent. A missing
                  // city, district or pos still throws and is caught below.
                  if (!res.has("data")) {
                    toast("未取得有效位置，请稍后再试！");
                    return;
                  }

                  JSONObject data = res.getJSONObject("data");
                  String city = data.getString("city");
                  String district = data.getString("district");
                  String pos = data.getString("pos");

                  pos = getLocationString(pos);
                  YesAnimation.startOpenAnimation(mLocationBubbleLayout, 500, city + "," + district + "," + pos);

                  // Runs on the activity's main-thread handler, hiding the bubble 7000 ms after it
                  // opens.
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      mLocationBubbleLayout.setVisibility(View.GONE);
                    }
                  }, 7000);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

            }

            @Override
            public void failed(String error) {
              try {
                toast("服务器繁忙，请稍后再试！");
                am_location_circle.clearAnimation();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          };

          String location = jsonObject.toString();
          String url = Params.HOST + "/gpstrans/api/Trans/transfer";
          YesNet.post(ActMain.this, url, location, listner);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Keeps only the first two comma-separated parts when there are more than two. For example,
   * "a,b,c" becomes "a, b". "a,b" and null are returned unchanged.
   */
  private String getLocationString(String pos) {
    if (pos != null) {
      String[] poses = pos.split(",");
      if (poses != null && poses.length > 2) {
        pos = poses[0] + ", " + poses[1];
      }
    }
    return pos;
  }

  private void setVoiceButtonListener() {
    // 设置语音按钮开和关
    am_voice.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips the stored sound setting, then redraws the icon from the new value, as
        // setVoiceImage does on create.
        setting.setSound(!setting.getSound());
        am_voice.setImageResource(setting.getSound() ? R.drawable.voice_on : R.drawable.voice_off);
      }
    });
  }

  /**
   * 设置更多按钮
   */
  private void setMoreButtonLinstener() {
    // 设置更多按钮按下
    findViewById(R.id.am_more).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 启动更多
        startActivity(new Intent(ActMain.this, ActMore.class));
      }
    });
  }

  /**
   * 设置开始按钮事件
   */
  private void setBeginButtonListener() {
    // 设置开始按钮
    am_switch.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 是否开启GPS
        if (!IS_REMINDING && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          toast("您的GPS开关未打开，请设置后再试！");
          am_switch.setText("开始");
          am_switch.setBackgroundResource(R.drawable.begin);
        } else if (!IS_REMINDING && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          IS_REMINDING = true;
          locationBroadcast.setReminding(IS_REMINDING);
          am_switch.setText("停止");

          // 开始播放
          MessageBox box = new MessageBox(null);
          switch (setting.getVoice()) {
          case 0:
            box.id = R.raw.begin_0;
            break;
          case 1:
            box.id = R.raw.begin_1;
            break;
          case 2:
            box.id = R.raw.begin_2;
            break;
          }

          MessagePool.addVoice(ActMain.this, box);
          am_switch.setBackgroundResource(R.drawable.stop);

          // 开启计时
          timer.start(System.currentTimeMillis());
          // 方向行为
          setDirectionPromptMsg();
          // 距离行为
          setDistanceMsg();
          // 超速行为
          setOverSpeedMsg();
          // 超加速度
          setOverAccelebrationMsg();
          // 超加速度1
          setOverAccelebration2Msg();
          // 拐弯过急
          setTurnOverSpeedMsg();
          // 停车时间超长
          setParkingMsg();

          setDialVisible();
          // 常亮
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (IS_REMINDING) {
          IS_REMINDING = false;
          // Queued voices are cleared before the stop prompt is added, so the stop prompt is the
          // only voice left in the queue.
          MessagePool.stopAndClearAll();

          // 播放停止提示
          MessageBox box = new MessageBox(null);
          switch (setting.getVoice()) {
          case 0:
            box.id = R.raw.stop_0;
            break;
          case 1:
            box.id = R.raw.stop_1;
            break;
          case 2:
            box.id = R.raw.stop_2;
            break;
          }
          MessagePool.addVoice(ActMain.this, box);

          am_switch.setText("开始");
          am_switch.setBackgroundResource(R.drawable.begin);
          locationBroadcast.setReminding(IS_REMINDING);
          timer.stop();
          locationBroadcast.stop();
          // 取消常亮
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          // 数字归零
          setNumberForTime(0, (ImageView) am_time_number_layout.getChildAt(2), (ImageView) am_time_number_layout.getChildAt(1),
              (ImageView) am_number1.getChildAt(4), (ImageView) am_number1.getChildAt(3), (ImageView) am_number1.getChildAt(1),
              (ImageView) am_number1.getChildAt(0));

          setNumber(0, (ImageView) am_number2.getChildAt(3), (ImageView) am_number2.getChildAt(2), (ImageView) am_number2.getChildAt(1),
              (ImageView) am_number2.getChildAt(0));

          setNumber(0, (ImageView) am_number3.getChildAt(3), (ImageView) am_number3.getChildAt(2), (ImageView) am_number3.getChildAt(1),
              (ImageView) am_number3.getChildAt(0));

          setDialVisible();
        }
      }
    });
  }

  /**
   * 设置停车行为
   */
  protected void setParkingMsg() {
    // Only the warning is used. The parking duration passed to setMessage is ignored.
    MsgParkingTime messageParking = new MsgParkingTime(this) {
      @Override
      public void warn(String message) {
        alertMessage(message);
      }

      @Override
      public void setMessage(long seconds) {
      }
    };
    locationBroadcast.addMessage(messageParking);
  }

  /**
   * 设置超速
   */
  private void setOverSpeedMsg() {
    // 添加超速行为
    MsgOverSpeed msgOverSpeed = new MsgOverSpeed(this) {
      @Override
      public void setMessage(int speed) {
        // Speed goes to am_number2 with children 3, 2, 1, 0 as units, tens, hundreds, thousands.
        setNumber(speed, (ImageView) am_number2.getChildAt(3), (ImageView) am_number2.getChildAt(2), (ImageView) am_number2.getChildAt(1),
            (ImageView) am_number2.getChildAt(0));
      }

      @Override
      public void warn(String message) {
        alertMessage(message);
      }
    };
    locationBroadcast.addMessage(msgOverSpeed);
  }

  /**
   * 设置超加速度
   */
  private void setOverAccelebrationMsg() {
    MsgOverAccelebration msgOverAccelebration = new MsgOverAccelebration(this) {
      @Override
      public void warn(String message) {
        alertMessage(message);
      }

      @Override
      public void setMessage(float accelebration) {
      }
    };
    locationBroadcast.addMessage(msgOverAccelebration);
  }

  private void setOverAccelebration2Msg() {
    MsgOverAccelebration2 msgOverAccelebration2 = new MsgOverAccelebration2(this) {
      @Override
      public void warn(String message) {
        alertMessage(message);
      }

      @Override
      public void setMessage(float accelebration) {
      }
    };
    locationBroadcast.addMessage(msgOverAccelebration2);
  }

  /**
   * 拐弯过快
   */
  private void setTurnOverSpeedMsg() {
    MsgTurningOverSpeed msgCorner = new MsgTurningOverSpeed(this) {
      @Override
      public void warn(String message) {
        alertMessage(message);
      }

      @Override
      public void setMessage(String message) {
      }
    };
    locationBroadcast.addMessage(msgCorner);
  }

  /**
   * 设置距离行为
   */
  private void setDistanceMsg() {
    // 添加距离
    MsgDistance msgDistance = new MsgDistance(this) {
      @Override
      public void setMessage(int distance) {
        // Distance goes to am_number3 with the same child order as the speed display. No warning
        // is shown for distance.
        setNumber(distance, (ImageView) am_number3.getChildAt(3), (ImageView) am_number3.getChildAt(2), (ImageView) am_number3.getChildAt(1),
            (ImageView) am_number3.getChildAt(0));
      }

      @Override
      public void warn(String message) {
      }
    };
    locationBroadcast.addMessage(msgDistance);
  }

  /**
   * 设置方向行为监听
   */
  private void setDirectionListener() {
    // 设置方向提醒
    MsgDirection msgDirection = new MsgDirection(this) {
      @Override
      public void warn(String message) {
      }

      @Override
      public void setMessage(float diretion) {
        // Rotates the scale by the negative of the reported direction.
        AniRotateImage(-diretion);
      }
    };

    locationBroadcast.addMessage(msgDirection);
  }

  /**
   * 设置方向提醒行为
   */
  private void setDirectionPromptMsg() {
    MsgDirectionPrompt msgDirectionPrompt = new MsgDirectionPrompt(this) {
      @Override
      public void warn(String message) {
        alertMessage(message);
      }

      @Override
      public void setMessage(float bearing) {
      }
    };
    locationBroadcast.addMessage(msgDirectionPrompt);
  }

  /**
   * 告知消息动画
   * 
   * @param text
   */
  private void alertMessage(final String text) {
    // 展开动画
    YesAnimation.startOpenAnimation(mUgcLayout, 500, text);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        mUgcLayout.setVisibility(View.GONE);
      }
    }, 2000);
  }

  /**
   * Created while the activity is constructed on the main thread, so its delayed runnables touch
   * views on the UI thread.
   */
  private Handler handler = new Handler();

  /**
   * 设置数字
   * 
   * @param value
   * @param d
   * @param c
   * @param b
   * @param a
   */
  private void setNumber(int value, ImageView d, ImageView c, ImageView b, ImageView a) {
    // Callers must pass 0 to 9999, because d indexes the table with whatever remains. Leading
    // zeros are hidden, but zeros inside the number are shown. For example, 305 hides a, b shows
    // 3, c is forced visible as 0 because b is visible, and d shows 5. For 42, a and b are hidden,
    // c shows 4 and d shows 2.
    if (value >= 1000 && value <= 9999) {
      a.setImageResource(numberResIds[value / 1000]);
      value = value % 1000;
      a.setVisibility(View.VISIBLE);
    } else {
      a.setVisibility(View.INVISIBLE);
    }

    if (value >= 100 && value <= 999) {
      b.setImageResource(numberResIds[value / 100]);
      value = value % 100;
      b.setVisibility(View.VISIBLE);
    } else {
      if (a.getVisibility() == View.VISIBLE) {
        b.setImageResource(numberResIds[0]);
        b.setVisibility(View.VISIBLE);
      } else {
        b.setVisibility(View.INVISIBLE);
      }
    }

    if (value >= 10 && value <= 99) {
      c.setImageResource(numberResIds[value / 10]);
      value = value % 10;
      c.setVisibility(View.VISIBLE);
    } else {
      if (b.getVisibility() == View.VISIBLE) {
        c.setImageResource(numberResIds[0]);
        c.setVisibility(View.VISIBLE);
      } else {
        c.setVisibility(View.INVISIBLE);
      }
    }

    d.setImageResource(numberResIds[value]);
  }

  /**
   * f and e are the hour tens and units, d and c the minute tens and units, b and a the second
   * tens and units. Valid for values below 100 hours. For example, 3725 gives f=0, e=1 (remainder
   * 125), d=0, c=2 (remainder 5), b=0 and a=5, shown as 01:02:05.
   */
  private void setNumberForTime(int value, ImageView a, ImageView b, ImageView c, ImageView d, ImageView e, ImageView f) {
    if (value >= 10 * 60 * 60 && value < 100 * 60 * 60) {
      f.setImageResource(numberResIds[value / (10 * 60 * 60)]);
      value = value % (10 * 60 * 60);
    } else {
      f.setImageResource(numberResIds[0]);
    }

    if (value >= 60 * 60 && value < 10 * 60 * 60) {
      e.setImageResource(numberResIds[value / (60 * 60)]);
      value = value % (60 * 60);
    } else {
      e.setImageResource(numberResIds[0]);
    }

    if (value >= 10 * 60 && value < 60 * 60) {
      d.setImageResource(numberResIds[value / (10 * 60)]);
      value = value % (10 * 60);
    } else {
      d.setImageResource(numberResIds[0]);
    }

    if (value >= 60 && value < 60 * 10) {
      c.setImageResource(numberResIds[value / 60]);
      value = value % 60;
    } else {
      c.setImageResource(numberResIds[0]);
    }

    // The seconds use timeNumberResIds, unlike the hour and minute digits.
    if (value >= 10 && value <= 59) {
      b.setImageResource(timeNumberResIds[value / 10]);
      value = value % 10;
    } else {
      b.setImageResource(timeNumberResIds[0]);
    }

    a.setImageResource(timeNumberResIds[value]);

  }

  /**
   * GPS信息监听
   */
  LocationListener listener = new LocationListener() {
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      Log.w(TAG, "status changed..");
      // Statuses other than the two listed, such as OUT_OF_SERVICE, leave the icon unchanged.
      switch (status) {
      case LocationProvider.TEMPORARILY_UNAVAILABLE:
        gpsMsg.open();
        break;
      case LocationProvider.AVAILABLE:
        gpsMsg.useful();
        break;
      }
    }

    @Override
    public void onProviderEnabled(String provider) {
      Log.w(TAG, "onProviderEnabled");
      // 第一次定位
      gpsMsg.open();
    }

    @Override
    public void onProviderDisabled(String provider) {
      Log.w(TAG, "onProviderDisabled");
      // 显示无效的
      flagCheckTask.stop();
      gpsMsg.close();
      // 正在运行
      if (IS_REMINDING) {
        dialogGpsAvalible(ActMain.this);
      }
    }

    @Override
    public void onLocationChanged(Location location) {
      if (location == null) {
        gpsMsg.open();
      } else {
        // Stored before the drift test, so the locate button can use even a fix treated as drift.
        mLocation = location;

        // 刷新标志
        flagCheckTask.schedule();

        // 计算加速度
        float acce = accelebration.calculate(location);
        // 是否阀值
        if (acce >= setting.getDriftAccelebration()) {
          Toast.makeText(getApplicationContext(), "漂移，速度为：" + location.getSpeed() + " 加速度：" + acce, Toast.LENGTH_LONG).show();
        } else {
          locationBroadcast.sendBroadcast(location);
        }
      }
    }
  };

  /**
   * Changes under 5 degrees from the last drawn angle are skipped, and degressQuondam stays put.
   * For example, going from 0 to -3 is ignored, but a later -6 animates from 0 to -6. Rotation is
   * about the image centre, and fillAfter keeps the final angle.
   */
  public void AniRotateImage(float fDegress) {
    if (Math.abs(fDegress - degressQuondam) < 5) {
      Log.e(TAG, "Degress: " + degressQuondam + ", " + fDegress);
      return;
    }

    Log.d(TAG, "Degress: " + degressQuondam + ", " + fDegress);

    myAni = new RotateAnimation(degressQuondam, fDegress, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    myAni.setDuration(RotateSpeed);
    myAni.setFillAfter(true);
    am_compass_scale.startAnimation(myAni);

    degressQuondam = fDegress;
  }

  protected void dialogGpsAvalible(final Activity context) {
    // The dialog is not shown once the activity is finishing, because a dialog needs a live
    // window.
    if (!isFinishing()) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
      dialog.setMessage("您的 GPS 开关未打开，不能使用智驾助手实时提醒功能！");
      dialog.setTitle("提示");
      dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();

          // Checked again on click because the session may have been stopped after the dialog
          // opened. Closing the dialog without the button leaves the session running.
          if (IS_REMINDING) {
            IS_REMINDING = false;
            locationBroadcast.stop();// 停止提醒
            MessagePool.stopAndClearAll();// 取消语音
            // 停止时钟
            timer.stop();
            setDialVisible();
            locationBroadcast.setReminding(false);
            am_switch.setText("开始");
            am_switch.setBackgroundResource(R.drawable.begin);
            setNumberForTime(0, (ImageView) am_time_number_layout.getChildAt(2), (ImageView) am_time_number_layout.getChildAt(1),
                (ImageView) am_number1.getChildAt(4), (ImageView) am_number1.getChildAt(3), (ImageView) am_number1.getChildAt(1),
                (ImageView) am_number1.getChildAt(0));

            setNumber(0, (ImageView) am_number2.getChildAt(3), (ImageView) am_number2.getChildAt(2), (ImageView) am_number2.getChildAt(1),
                (ImageView) am_number2.getChildAt(0));

            setNumber(0, (ImageView) am_number3.getChildAt(3), (ImageView) am_number3.getChildAt(2), (ImageView) am_number3.getChildAt(1),
                (ImageView) am_number3.getChildAt(0));
          }
        }
      });
      dialog.show();
    }
  }

  @Override
  protected void dialogExit(Activity context) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setMessage("是否退出？");
    dialog.setTitle("提示");
    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ActBox.logout();
        dialog.dismiss();
      }
    });
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Turning the screen off drops GPS updates when idle, and unlocking requests them again. During
   * a session, updates are left untouched.
   */
  private void setScreenListener() {
    screenListener = new ScreenListener(this);
    screenListener.begin(new ScreenListener.ScreenStateListener() {
      @Override
      public void onUserPresent() {
        // 重新连接上GPS信息
        if (!IS_REMINDING) {
          setLocationUpdateListener();
        }
      }

      @Override
      public void onScreenOn() {
      }

      @Override
      public void onScreenOff() {
        // 清楚GPS监听
        if (!IS_REMINDING) {
          lm.removeUpdates(listener);
        }
      }
    });
  }

  private void setSetupListener() {
    // 打开设置
    findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(ActMain.this, ActSetup.class));
      }
    });
  }

  /**
   * Shows a long toast centred on screen, using the custom view from R.layout.toast for its text.
   */
  private void toast(String text) {
    Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    View v = LayoutInflater.from(this).inflate(R.layout.toast, null);
    TextView tv = (TextView) v.findViewById(R.id.toast_txt);
    tv.setText(text);
    toast.setView(v);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Returns 0 when no connected network is found, 1 for mobile and 2 for Wi-Fi. Other network
   * types are ignored. When several are connected, the last matching entry in the array wins.
   */
  public static int checkNetState(Context context) {
    int stateCode = 0;// 判断网络连接是否存在
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info[] = connectivityManager.getAllNetworkInfo();
    for (int i = 0; i < info.length; i++) {
      if (info[i].getState() == NetworkInfo.State.CONNECTED) {
        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
          stateCode = 1;
        }
        if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
          stateCode = 2;
        }
      }
    }
    return stateCode;
  }

  /**
   * 拦截home
   */
  private BroadcastReceiver homeKeyEventReceiver = new BroadcastReceiver() {
    static final String SYSTEM_REASON = "reason";
    static final String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        // Other close broadcasts may carry no reason, so null is skipped before comparing.
        if (reason != null) {
          if (reason.equals(SYSTEM_HOME_KEY)) {
            // 按HOME后进入后台
            notification.showNotification();
            moveTaskToBack(true);
            // 设置后曹说话&&需要说话
            if (IS_REMINDING && need_voice_alert) {
              need_voice_alert = false;
              MessageBox box = new MessageBox(null);
              switch (setting.getVoice()) {
              case 0:
                box.id = R.raw.background_0;
                break;
              case 1:
                box.id = R.raw.background_1;
                break;
              case 2:
                box.id = R.raw.background_2;
                break;
              }
              MessagePool.addVoice(ActMain.this, box);
            }
          }
        }
      }
    }
  };

}
