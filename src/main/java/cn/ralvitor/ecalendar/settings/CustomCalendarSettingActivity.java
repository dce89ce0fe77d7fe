/*
 * A settings screen with four tappable rows, each with a circular preview image. Three rows open
 * DiySkinActivity, each with a different type extra or none, and one opens weather notification
 * settings. initViews wires the rows and sets a badge from a count passed in the launching intent.
 * onResume rereads the background, display type, user image and name each time the screen comes to
 * the front, so changes made in the opened screens show on return. appManager, calendarSettings
 * and setTheme come from the EFragmentActivity base.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.eloader.image.ETImageView;

public class CustomCalendarSettingActivity extends EFragmentActivity implements View.OnClickListener {
    private ETIconButtonTextView backButton;
    /**
     * Row i in skinLayouts owns preview skinImages[i]: 0 shows the background, 1 the display type
     * and 2 the user image, while 3 gets no image here.
     */
    private View[] skinLayouts = new View[4];
    private ETNetworkImageView[] skinImages = new ETNetworkImageView[4];
    private LinearLayout rootLayout;
    private TextView showTypeText;
    private TextView widgetNameText;
    private TextView personalizeNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customcalendarsetting);
        initViews();
    }

    private void initViews() {
        rootLayout = (LinearLayout)findViewById(R.id.ll_root);
        backButton = (ETIconButtonTextView) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        skinLayouts[0] = this.findViewById(R.id.layout_select0);
        skinLayouts[1] = this.findViewById(R.id.layout_select1);
        skinLayouts[2] = this.findViewById(R.id.layout_select2);
        skinLayouts[3] = this.findViewById(R.id.layout_select3);
        skinLayouts[0].setOnClickListener(this);
        skinLayouts[1].setOnClickListener(this);
        skinLayouts[2].setOnClickListener(this);
        skinLayouts[3].setOnClickListener(this);

        skinImages[0] = (ETNetworkImageView) this.findViewById(R.id.imageView0);
        skinImages[0].setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        skinImages[1] = (ETNetworkImageView) this.findViewById(R.id.imageView1);
        skinImages[1].setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        skinImages[2] = (ETNetworkImageView) this.findViewById(R.id.imageView2);
        skinImages[2].setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        skinImages[3] = (ETNetworkImageView) this.findViewById(R.id.imageView3);
        skinImages[3].setDisplayMode(ETImageView.DisplayMode.CIRCLE);

        showTypeText = (TextView)this.findViewById(R.id.tv_calendar_show_type);
        widgetNameText = (TextView)this.findViewById(R.id.tv_widgetname);
        personalizeNumText = (TextView)findViewById(R.id.tv_Personlize_num);
        // Badge count passed by the caller, capped at "99+"
        String num = getIntent().getStringExtra("personlize_num");
        // The extra must be a decimal integer string, since parseInt throws NumberFormatException
        // on null or non-numeric text. For example, "150" shows "99+", "7" shows "7", and "0" or a
        // negative number hides the badge.
        int last = Integer.parseInt(num);
        if(last>0) {
            personalizeNumText.setVisibility(View.VISIBLE);
            if (last > 99) {
                personalizeNumText.setText("99+");
            } else {
                personalizeNumText.setText(num);
            }
        } else {
            personalizeNumText.setVisibility(View.GONE);

        }
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView) this.findViewById(R.id.tv_title),this);
    }

    private void updateBackgroundPreview() {
        Bitmap bg = appManager.getBackgroundBitmap();
        if (bg != null) {
            skinImages[0].setImageBitmap(Bitmap.createBitmap(bg));
        } else {
            // With no background bitmap, a 100x100 ARGB square filled with the background colour
            // serves as the preview instead.
            Bitmap defaultBg = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultBg);
            canvas.drawColor(appManager.getBackgroundColor());
            skinImages[0].setImageBitmap(defaultBg);
        }
    }

    public void updateShowType() {
        // Status 1 selects the classical image and the show type 2 text. Any other value gives the
        // half-screen image and the show type 1 text.
        if (calendarSettings.getLocationStatus() == 1) {
            skinImages[1].setImageResource(R.drawable.calender_classsical);
            showTypeText.setText(getString(R.string.calendar_show_type_2));
        } else {
            skinImages[1].setImageResource(R.drawable.calender_halfscreen);
            showTypeText.setText(getString(R.string.calendar_show_type_1));
        }
    }

    private void updateUserInfo() {
        // A non-empty getUserName value is handed to loadImage as the image source, along with
        // default_logo. An empty or null value skips loading and sets default_logo directly.
        String headImg = CalendarSettings.getInstance(this).getUserName();
        if (TextUtils.isEmpty(headImg)) {
            skinImages[2].setImageResource(R.drawable.default_logo);
        } else {
            skinImages[2].loadImage(headImg, R.drawable.default_logo);
        }

        String nickName = CalendarSettings.getInstance(this).getUserToken();
        // An empty or null value falls back to the more_skin_0 string.
        if (TextUtils.isEmpty(nickName)) {
            widgetNameText.setText(R.string.more_skin_0);
        } else {
            widgetNameText.setText(nickName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on each return from a launched screen, so
        // rootLayout and all three previews are ready before they are refreshed.
        setTheme(rootLayout);
        updateBackgroundPreview();
        updateShowType();
        updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == skinLayouts[0]) {
            Intent intent = new Intent(this,DiySkinActivity.class);
            // Type 0 here and type 1 on the third row tell DiySkinActivity which mode to open; the
            // second row sends no type.
            intent.putExtra("type",0);
            startActivity(intent);
            // Only the first row clears the badge, and only for this instance. A recreated
            // activity shows it again if the passed count is positive.
            personalizeNumText.setVisibility(View.GONE);
        } else if (v == skinLayouts[1]) {
            Intent intent = new Intent(this,DiySkinActivity.class);
            startActivity(intent);
        } else if (v == skinLayouts[2]) {
            Intent intent = new Intent(this,DiySkinActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);


        } else if (v == skinLayouts[3]) {
            // The fourth row is the only one that leads somewhere other than DiySkinActivity.
            Intent intent = new Intent(this,WeatherNotificationSettingActivity.class);
            startActivity(intent);
        }
    }

}
