/*
 * Draws a burst of small dots that fly out from the view's center and fade over about one second.
 * startPunch builds four groups of straight random paths from the center. Each group gets the same
 * random count of 30 to 48 paths, and each group's base length is shorter than the one before. A
 * main-thread Handler then adds 50 ms to elapsed per tick and requests a redraw. onDraw moves
 * every dot along its path by a step that shrinks as elapsed nears duration and fades both paints
 * the same way. startPunch must run after layout, because the paths come from getWidth and
 * getHeight.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;

import java.util.Random;

public class PublicNoticePunchAnimationView extends View {

    private Context context;
    private Paint dotPaint;
    private Paint ringPaint;
    /**
     * Milliseconds since startPunch, raised in 50 ms steps by the handler until it reaches
     * duration.
     */
    private int elapsed;
    private float progress;
    private final long duration = 1000;// 动画时长
    final int pathCount = 4;
    private int pathsPerRing[] = new int[pathCount];
    private PathMeasure measures[][] = new PathMeasure[pathCount][];
    private float position[] = new float[2];
    private float speed = 1.5f;// 速度
    private final int maxStep = 20;
    /**
     * Distance in pixels each dot has travelled along its path, accumulated across ticks.
     */
    private int distances[][] = new int[pathCount][];

    private int offset;
    private int alpha;
    /**
     * Last elapsed value drawn, so redraws not caused by a tick leave the dots where they are.
     */
    private int drawnElapsed = -1;

    public PublicNoticePunchAnimationView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public PublicNoticePunchAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public PublicNoticePunchAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        setBackgroundColor(getResources().getColor(R.color.trans));

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.white));
        dotPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(getResources().getColor(R.color.white_60));
        ringPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When advance is false, dots are redrawn at their stored distances without moving.
        boolean advance = elapsed != drawnElapsed;
        drawnElapsed = elapsed;
        for (int i = 0; i < pathCount; i++) {
            for (int j = 0; j < pathsPerRing[i]; j++) {
                progress = 1.0f * elapsed / duration;

                // 计算下次移动距离
                speed = (float) (1.5 * (1 - progress));
                // Step is path length / 20 times speed; e.g. a 400px path at elapsed 500 gives
                // speed 0.75 and a 15px step. getPosTan pins distances past the end to the path's
                // end point.
                offset = advance ? (int) ((measures[i][j].getLength() / maxStep) * speed) + distances[i][j]
                        : distances[i][j];
                measures[i][j].getPosTan(offset, position, null);
                distances[i][j] = offset;

                // 计算下次透明度
                alpha = (int) (255 * (1 - progress));
                dotPaint.setAlpha(alpha);
                ringPaint.setAlpha(alpha);

                // A 3px translucent circle under a 2px white one gives each dot a soft edge.
                canvas.drawCircle(position[0], position[1], 3, ringPaint);
                canvas.drawCircle(position[0], position[1], 2, dotPaint);
            }
        }
    }

    public void startPunch() {
        elapsed = 0;
        drawnElapsed = -1;
        Path paths[][] = new Path[pathCount][];

        // 打孔线长度初始化
        Random random = new Random();
        // nextInt(10) + 15 gives 15 to 24 paths for each side.
        int topSize = random.nextInt(10) + 15;
        int bottomSize = random.nextInt(10) + 15;
        for (int i = 0; i < pathCount; i++) {
            pathsPerRing[i] = (topSize + bottomSize);
            paths[i] = new Path[pathsPerRing[i]];
            measures[i] = new PathMeasure[pathsPerRing[i]];
            distances[i] = new int[pathsPerRing[i]];

            int originX = getWidth() / 2;
            int originY = getHeight() / 2;
            int maxSize = getHeight() * 2;
            for (int j = 0; j < pathsPerRing[i]; j++) {
                paths[i][j] = new Path();
                int targetX;
                // The first topSize paths aim left of center and the rest right, at most half the
                // view height away horizontally.
                if (j < topSize) {
                    targetX = getWidth() / 2 - random.nextInt(getHeight() / 2);
                } else {
                    targetX = getWidth() / 2 + random.nextInt(getHeight() / 2);
                }
                int targetY = random.nextInt(getHeight());

                paths[i][j].moveTo(originX, originY);

                // When targetX equals originX the float division gives an infinite or NaN slope.
                // curPathLength then becomes 0, and the vertical length is taken from the base
                // length below.
                float k = (targetY - originY) * 1.0f / (targetX - originX);
                int buffer = random.nextInt(maxSize / 5);// 随机附加长度
                // 路径长度 L = (5-i-1)*maxSize/5 + buffer
                // 按斜率 k 分解：x 方向长度 = L/√(1+k²)，y 方向长度 = |k|·x
                int curPathLength = (int) Math.sqrt(1.0
                        * (Math.pow(((5 - i - 1) * maxSize / 5 + buffer), 2)) / (Math.pow(k, 2) + 1));
                // Base length shrinks by group: with height 100, maxSize is 200, so group 0 uses
                // 160 and group 3 uses 40, each plus a 0 to 39 buffer.
                int xLength = curPathLength;
                int yLength = targetX == originX ? (5 - i - 1) * maxSize / 5 + buffer
                        : (int) Math.abs(k * curPathLength);

                // The signs put the end point in the target's direction from the center, with the
                // length set by the group rather than by the target.
                int lineX = originX + (targetX > originX ? xLength : -xLength);
                int lineY = originY + (targetY < originY ? -yLength : yLength);
                paths[i][j].lineTo(lineX, lineY);
                measures[i][j] = new PathMeasure(paths[i][j], false);
            }
        }

        // Dropping pending ticks first means a repeated startPunch restarts the timeline instead
        // of running two tick chains at once.
        handler.removeMessages(100);
        handler.sendEmptyMessage(100);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    postInvalidate();
                    // The redraw is posted before elapsed grows, so the first draw sees 50. Ticks
                    // stop once elapsed reaches 1000, after 20 ticks, when the dots are fully
                    // transparent.
                    elapsed += 50;
                    if (elapsed < duration) {
                        handler.sendEmptyMessageDelayed(100, 50);
                    }
                    break;
            }
        }
    };
}
