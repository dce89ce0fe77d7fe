/*
 * Row that names the provider of the weather data, with an optional logo, and opens the provider's
 * link when tapped. bindSource sets the text, shows or hides the logo depending on the icon URL,
 * and stores the bean for the click handler. A tap first passes the URL to UiUtils.handleUrl and
 * otherwise opens it in WebViewActivity.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 展示天气来源
 *
 */
public class WeatherSourceView implements View.OnClickListener {
    private Context context;
    private View rootView;
    private LinearLayout container;
    private ETNetworkImageView logoImage;
    private TextView sourceText;
    
    /**
     * Null until bindSource is called, and taps are ignored while it is null.
     */
    private WeatherBean weatherSource;

    public View getView(){
        return rootView;
    }
    
    public WeatherSourceView(Context context){
        this.context = context;
        initViews();
    }
    
    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.weather_source_view, null);
        container = (LinearLayout)rootView.findViewById(R.id.layout);
        logoImage = (ETNetworkImageView)rootView.findViewById(R.id.imageView);
        sourceText = (TextView)rootView.findViewById(R.id.tv_from);
        container.setOnClickListener(this);
    }
    
    
    
    /**
     * 绑定天气来源信息
     * @param weatherSource
     */
    public void bindSource(WeatherBean weatherSource){
        this.weatherSource = weatherSource;
        // The bean is dereferenced directly, so bindSource needs a non-null argument.
        sourceText.setText(context.getString(R.string.weather_source_come_from) + weatherSource.sourceTitle);
        // An empty icon URL hides the logo. Otherwise the logo is made visible again, since an
        // earlier bind may have hidden it.
        if(TextUtils.isEmpty(weatherSource.sourceIcon)){
            logoImage.setVisibility(View.GONE);
        }else{
            logoImage.setVisibility(View.VISIBLE);
            logoImage.loadImage(weatherSource.sourceIcon, -1);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.layout && weatherSource != null){
            // When handleUrl reports that it took the URL, no web page is opened.
            if(UiUtils.handleUrl(context, weatherSource.sourceUrl)){
                return;
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webTitle", weatherSource.sourceTitle);
            intent.putExtra("webUrl", weatherSource.sourceUrl);
            // NEW_TASK lets startActivity work even when the context given to the constructor is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
