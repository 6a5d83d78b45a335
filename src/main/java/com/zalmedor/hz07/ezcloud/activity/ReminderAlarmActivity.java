/*
 * Full-screen alarm that loops a sound and shows the time and label from the intent's JSON data
 * extra until the dismiss button is tapped.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.hz07.ezcloud.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderAlarmActivity extends AppCompatActivity {

    private TextView time, label;
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_alarm);

        time = findViewById(R.id.time);
        label = findViewById(R.id.label);

        // The sound starts before the extra is parsed, so it plays even when the data isn't valid
        // JSON.
        mPlayer = MediaPlayer.create(this, R.raw.alarm1);
        mPlayer.setLooping(true);
        mPlayer.start();

        try {
            JSONObject dataReminder = new JSONObject(getIntent().getStringExtra("data"));
            time.setText(dataReminder.getString("time"));
            label.setText(dataReminder.getString("label"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Back is disabled so the alarm can only be closed with the dismiss button
    @Override
    public void onBackPressed() {

    }

    /**
     * Stops the sound and closes the screen; onPause then runs again as the activity finishes.
     */
    public void clickDismiss(View view) {
        mPlayer.stop();
        finish();
    }


    @Override
    protected void onPause() {
        // Leaving the screen by any route silences the alarm, while the player is released only in
        // onDestroy.
        mPlayer.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

}
