// Stand-in for pl.droidsonroids.gif.GifImageView of android-gif-drawable, whose native decoder
// cannot load on the JVM: a plain ImageView, which shows a GifDrawable's first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
