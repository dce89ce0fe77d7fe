/*
 * Runs the drawing screen. A WongtaisinView presenter supplies the content, which fills a
 * LinearLayout, and the activity passes lifecycle, back-key and result events on to it. An
 * accelerometer listener is registered in onResume and removed in onPause. A fast enough shake
 * makes the same presenter call as the draw button. The optional "title" extra shows in the header
 * and is passed on to the record screen.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class WongTaiSinActivity extends EFragmentActivity implements View.OnClickListener {

    private LinearLayout container;
    private WongtaisinView presenter;
    private ETIconButtonTextView backButton;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * These hold the last accepted accelerometer reading and its time. They start at zero, so the
     * first event is measured against a zero vector. That event's huge time gap keeps its computed
     * speed far below the shake threshold.
     */
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wongtaisin);
        initLayout();
    }

    private void initLayout() {
        container = (LinearLayout) findViewById(R.id.layout_wongtaisin);
        presenter = new WongtaisinView(this);
        container.addView(presenter.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        setTheme(container);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        // A non-empty "title" extra replaces the layout's title text. It is also kept so the
        // record screen gets the same title.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        TextView recordTextView = (TextView) findViewById(R.id.tv_record);
        recordTextView.setOnClickListener(this);

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleTextView, this);
        UiUtils.applyTitleTheme(recordTextView, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_record:
                PeacockEventLogger.logEvent("click", -1513, 2, 0, "", "");
                Intent intent = new Intent(this, WongTaiSinRecordActivity.class);
                // The title is forwarded only when present, so the record screen keeps its own
                // default otherwise.
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The sensor service and accelerometer are looked up again on every resume. The listener
        // registered here is removed in onPause, so shake sensing runs only while this screen is
        // in the foreground.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (null != presenter) presenter.onResume();
        PeacockEventLogger.logEvent("page_view", -1511, 2, 0, "", "");
        PeacockEventLogger.logEvent("view", -1513, 2, 0, "", "");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != sensorManager && null != sensorListener) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onPause();
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastUpdateTime;
            // Events less than 80 ms after the last accepted one are dropped. lastUpdateTime moves
            // only for accepted events, so deltaTime below is at least 80.
            if (deltaTime < 80) return;
            lastUpdateTime = currentTime;
            float x = event.values[0], y = event.values[1], z = event.values[2];
            float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
            lastX = x; lastY = y; lastZ = z;
            // Speed is the length of the change in the acceleration vector, per millisecond,
            // scaled by 10000. For example, a change of length 10 over 100 ms gives 10 / 100 *
            // 10000 = 1000. That meets the threshold and triggers a draw as if the button were
            // pressed.
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / deltaTime * 10000;
            if (speed >= 1000.0 && null != presenter) presenter.onDrawButtonClick();
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 2000 resets the presenter. Other request codes pass
        // through with no effect here.
        if (requestCode == 2000 && null != presenter) {
            presenter.reset();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While the presenter's mask layout is visible, Back hides the mask and clears the drawing
        // flag instead of leaving the screen. The event is then reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != presenter && null != presenter.getMaskLayout() && presenter.getMaskLayout().getVisibility() == View.VISIBLE) {
                presenter.getMaskLayout().setVisibility(View.GONE);
                presenter.setDrawing(false);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's sound resources are released after the base class finishes its own
        // teardown.
        if (null != presenter) presenter.releaseSound();
    }
}
