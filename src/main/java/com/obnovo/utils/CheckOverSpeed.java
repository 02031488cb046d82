/*
 * Every 4 seconds while a trip is running, compares the current speed with a limit and broadcasts
 * the result as a SpeedAlertEvent over EventBus on the main thread. Subscribers to that event
 * decide what the driver sees. The class also holds helpers for an over-speed dialog with a
 * looping sound; these use their own dialog and player state and must be driven by the caller,
 * with createPlayer called before startPlayer. The timer lifecycle mirrors the GPS checker:
 * startTimer begins polling, and stopTimer ends it.
 */
package com.obnovo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovo.R;
import com.obnovo.model.SpeedAlertEvent;
import com.obnovo.systeminfo.Config;
import com.obnovo.views.DrawerActivity;
import com.obnovo.views.ViewsContainer;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class CheckOverSpeed {

    private Dialog dialog = null;
    private MediaPlayer mPlayer;
    private Activity myActivity;
    private Context context;
    private Timer timer = null;

    /**
     * simulateSpeed reads this value to pick which fixed speed it writes.
     */
    private  int counter = 0;

    public CheckOverSpeed(Activity activity, Context context) {
        this.context = context;
        this.myActivity = activity;
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer("GpsCheck");
            // The first check runs at once, then every 4000 ms on the Timer thread.
            timer.schedule(new TimerHelper(), 0, 4000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void checkOverSpeed() {

        // With no trip running, nothing is posted at all, so a previous alert event is not
        // followed by a clearing event.
        if (ViewsContainer.isTripStarted) {
            // Rounding happens before the comparison, and only a value strictly above the limit
            // alerts. With a limit of 60, a speed of 60.4 rounds to 60 and gives false, while 60.5
            // rounds to 61 and gives true.
            final int speed = Math.round(Config.speed);
            if (speed > DrawerActivity.speedLimit) {
                // An event goes out on every tick in both branches, so a false event after a true
                // one tells subscribers the speed has dropped back. Posting from the main looper
                // makes subscribers that run on the posting thread run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SpeedAlertEvent(true, speed));
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SpeedAlertEvent(false, speed));
                    }
                });
            }
        }
    }

    // Test helper that feeds fixed speeds for given counter values
    private void simulateSpeed() {
        // Config.speed is global, so a value written here is what checkOverSpeed reads. Each speed
        // persists until a later counter value overwrites it; for example, counter 30 leaves 75 in
        // place until counter 51.
        if(counter == 25){Config.speed = 70;}
        if(counter == 26){Config.speed = 71;}
        if(counter == 27){Config.speed = 72;}
        if(counter == 28){Config.speed = 73;}
        if(counter == 29){Config.speed = 74;}
        if(counter == 30){Config.speed = 75;}

        if(counter == 51){Config.speed = 80;}
        if(counter == 55){Config.speed = 83;}
        if(counter == 57){Config.speed = 89;}

        if(counter == 90){Config.speed = 110;}
        if(counter == 92){Config.speed = 100;}

    }

    private void showDialog(final Context context) {
        // One dialog at a time; a null context also aborts before the sound starts.
        if (dialog != null || context == null) return;
        startPlayer();
        dialog = new Dialog(context);
        // A system-alert window type lets the dialog appear outside this activity's window;
        // Android permits it only when the app holds the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_overspeedalert);
        dialog.setTitle("Over Speed Alert!");
        dialog.setCancelable(false);
        // set the custom dialog components - text, image and button
        TextView text = dialog.findViewById(R.id.text);
        text.setText("Slow Down, You are  over speeding.");
        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.speedalarm);
        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field lets the next showDialog build a fresh dialog.
                stopPlayer();
                dialog.dismiss();
                dialog = null;
            }
        });
        // The dialog is shown through the activity's UI thread because showDialog may be reached
        // from a background thread.
        myActivity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.show();
            }
        });
    }

    private void cancelDialog() {
        stopPlayer();
        if (dialog != null) dialog.cancel();
        dialog = null;
    }

    public void createPlayer() {
        if (context == null) return;
        if (mPlayer != null) {
            mPlayer = null;
        }
        mPlayer = MediaPlayer.create(context, R.raw.overspeed);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mPlayer.prepare();
        } catch (Exception e) {

        }
        mPlayer.setLooping(true);
    }

    public void startPlayer() {
        // This does not create a player: createPlayer must run first, and again after each
        // stopPlayer, or nothing plays.
        if (mPlayer == null) return;
        mPlayer.start();
    }

    public void stopPlayer() {
        if (mPlayer == null) return;
        mPlayer.stop();
        // Once the reference is cleared, startPlayer stays silent until createPlayer is called
        // again.
        mPlayer = null;
    }

    /**
     * Runs on the Timer thread; checkOverSpeed handles the hop to the main thread itself.
     */
    class TimerHelper extends TimerTask {
        @Override
        public void run() {
            checkOverSpeed();
        }
    }
}
