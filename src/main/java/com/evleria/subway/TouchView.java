/*
 * Shows the subway map bitmap as a pannable, zoomable image and turns taps into station lookups.
 * onTouchEvent runs a small state machine in touchMode: one finger drags the view by re-laying it
 * out, two fingers pinch-zoom through zoomBy, a quick second press zooms in, and a release goes to
 * handleRelease. A short, nearly still release maps the touch point into bitmap pixels and asks
 * SubwayMap.findStation. Any other release runs adjustBounds, which clamps position and size and
 * animates the correction. Results leave only as handler messages, so setHandler must be called
 * before the first touch.
 */
package com.evleria.subway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class TouchView extends ImageView {

    // 空模式，地图不能被拖动
    static final int MODE_NONE = 0;
    // 一个手指模式，地图可以拖动
    static final int MODE_ONE = 1;
    // 两个手指模式，地图可以缩放
    static final int MODE_TWO = 2;
    // 放大缩放
    static final int ZOOM_IN = 3;
    // 缩小缩放
    static final int ZOOM_OUT = 4;
    // 地图以屏幕宽为基准适配
    static final int FIT_WIDTH = 1;
    // 地图以屏幕高为基准适配
    static final int FIT_HEIGHT = 2;

    /**
     * Static, so the mode chosen by the latest fitToScreen call on any instance is what
     * handleRelease reads.
     */
    static int fitMode = FIT_WIDTH;

    private int touchMode = MODE_NONE;
    /**
     * Longest time in milliseconds from press to release that still counts as a tap; the
     * double-tap window in onTouchEvent is a separate 200 ms.
     */
    private int tapTimeout = 500;
    private long lastTapTime = 0;
    private float zoomStep = 0.04f;
    float downRawX = 0;
    float downRawY = 0;
    private float startSpacing;
    private float currentSpacing;
    /**
     * Set by fitToScreen: the image's extent on the non-fitted axis, once it is scaled to the
     * fitted axis, divided by the visible extent on that axis. handleRelease uses it to strip the
     * centring margin from tap coordinates.
     */
    private float scale = 0;
    /**
     * Area the view is kept within, capped by fitToScreen at the bitmap's real size.
     */
    private int visibleWidth;
    private int visibleHeight;
    private SubwayMap mapData = null;
    private Context context = null;
    private Rect displayFrame = null;

    /**
     * Distance from the view's top-left corner to the finger at press time, so dragging keeps the
     * same map point under the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private int rawX;
    private int rawY;
    /**
     * ViewArea passes twice the real bitmap size, so the code halves these for the image's pixel
     * size and uses the full values as the zoom-out limit.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private int cityId;
    private Handler handler;
    private TranslateAnimation zoomAnimation;
    private Station selectedStation;

    public TouchView(Context context, SubwayMap mapData, int width, int height,
            int bitmapWidth, int bitmapHeight, int cityId) {
        super(context);
        setPadding(0, 0, 0, 0);
        this.context = context;
        this.mapData = mapData;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.cityId = cityId;
        displayFrame = new Rect();
        // The context must be an Activity, since its window's visible display frame supplies the
        // top and left insets used by fitToScreen.
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayFrame);
        fitToScreen(width, height);
    }

    public void fitToScreen(int width, int height) {
        // Subtracts the frame insets from the screen size, then caps each dimension at the
        // bitmap's real size.
        height -= displayFrame.top;
        width -= displayFrame.left;
        if (height > bitmapHeight / 2) {
            height = bitmapHeight / 2;
        }
        if (width > bitmapWidth / 2) {
            width = bitmapWidth / 2;
        }
        visibleWidth = width;
        visibleHeight = height;
        // hr and wr measure how much the bitmap exceeds the visible area on each axis; the larger
        // ratio picks the axis the image is fitted to.
        float hr = bitmapHeight / 2 * 1.0f / (height * 1.0f);
        float wr = bitmapWidth / 2 * 1.0f / (width * 1.0f);
        if (hr > wr) {
            // use height
            scale = height * (bitmapWidth / 2) / (bitmapHeight / 2 * 1.0f) / (width * 1.0f);
            fitMode = FIT_HEIGHT;
        } else {
            // use width
            scale = width * (bitmapHeight / 2) / (bitmapWidth / 2 * 1.0f) / (height * 1.0f);
            fitMode = FIT_WIDTH;
        }
    }

    /**
     * Valid only when the event has at least two pointers, since it reads pointer indexes 0 and 1.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public Station getSubWayPoint() {
        return selectedStation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A press within 200 ms of the last recorded tap counts as a double tap: the view
            // zooms in by 15% per side and is re-clamped instead of starting a drag, and
            // lastTapTime is left unchanged on this path.
            if (lastTapTime != 0 && (System.currentTimeMillis() - lastTapTime) < 200) {
                touchMode = MODE_ONE;
                handler.sendMessage(handler.obtainMessage(4194405));
                zoomBy(0.15f, ZOOM_IN);
                startSpacing = currentSpacing;
                adjustBounds();
            } else {
                lastTapTime = System.currentTimeMillis();
                touchMode = MODE_ONE;
                // The press position is kept twice: rawX/rawY advance with each move, while
                // downRawX/downRawY stay fixed so handleRelease can measure the total travel.
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                touchOffsetX = rawX - getLeft();
                touchOffsetY = rawY - getTop();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (event.getPointerCount() == 2) {
                    startSpacing = spacing(event);
                }
            }
            break;
        // Lifting one of two fingers ends the pinch, and the remaining finger does not drag until
        // a new press sets MODE_ONE.
        case MotionEvent.ACTION_POINTER_UP:
            touchMode = MODE_NONE;
            break;
        case MotionEvent.ACTION_UP:
            handleRelease(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Fingers closer than 10 px are ignored, which also keeps the starting spacing away
            // from zero.
            if (spacing(event) > 10f) {
                touchMode = MODE_TWO;
                startSpacing = spacing(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            handler.sendMessage(handler.obtainMessage(4194405));
            if (touchMode == MODE_ONE) {
                // The view is laid out at the position recorded on the previous event before
                // rawX/rawY are refreshed, so it trails the finger by one move event.
                moveTo(rawX - touchOffsetX, rawY - touchOffsetY, rawX + getWidth() - touchOffsetX,
                        rawY - touchOffsetY + getHeight());
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
            } else if (touchMode == MODE_TWO) {
                if (spacing(event) > 10f) {
                    currentSpacing = spacing(event);
                    // Once the spacing has changed by more than 5 px, one zoom step of 4% of the
                    // current size per side is applied. Resetting startSpacing then makes the next
                    // step relative to this one.
                    float distanceDiff = currentSpacing - startSpacing;
                    if (distanceDiff != 0 && Math.abs(distanceDiff) > 5f) {
                        // Only zoom while the view is wider than 70px
                        if (getWidth() > 70) {
                            if (distanceDiff > 0) { // zoom in
                                zoomBy(zoomStep, ZOOM_IN);
                            } else { // zoom out
                                zoomBy(zoomStep, ZOOM_OUT);
                            }
                            startSpacing = currentSpacing;
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    private boolean handleRelease(MotionEvent event) {
        // moving display and click check
        double distanced = Math.sqrt((event.getRawX() - downRawX) * (event.getRawX() - downRawX)
                + (event.getRawY() - downRawY) * (event.getRawY() - downRawY));
        // Tap test: still in one-finger mode, under 50 px of travel from the press, and released
        // within tapTimeout of the press time.
        if (touchMode == TouchView.MODE_ONE && distanced < 50
                && (System.currentTimeMillis() - lastTapTime) < tapTimeout) {
            // click to find station
            float x, y;
            // Converts view coordinates to bitmap pixels. In FIT_WIDTH, x is scaled by the real
            // bitmap width over the view width. y first loses the vertical margin (getHeight() -
            // scale*getHeight())/2 of the centred image and is then scaled by the same ratio.
            // FIT_HEIGHT is the transposed case.
            if (fitMode == FIT_WIDTH) {
                x = event.getX();
                float hr = bitmapWidth / 2 * 1.0f / (getWidth() * 1.0f);
                x *= hr;
                y = event.getY() - (getHeight() - scale * getHeight()) / 2f;
                y *= (bitmapWidth / 2 * 1.0f / (getWidth() * 1.0f));
            } else {
                y = event.getY();
                float posX1 = event.getX() - (getWidth() - scale * getWidth()) / 2f;
                float hr = bitmapHeight / 2 * 1.0f / (getHeight() * 1.0f);
                x = posX1 * hr;
                y *= (bitmapHeight / 2 * 1.0f / (getHeight() * 1.0f));
            }
            selectedStation = mapData.findStation(x, y);
            if (selectedStation != null) {
                // On a hit the station and its x and y travel in message 4194404; a miss sends
                // 4194406.
                handler.sendMessage(handler.obtainMessage(4194404,
                        selectedStation.x, selectedStation.y, selectedStation));
            } else {
                handler.sendMessage(handler.obtainMessage(4194406));
            }

        } else {
            adjustBounds();
        }
        return true;
    }

    /**
     * Pulls the view back into place after a drag or zoom. On an axis where the view is smaller
     * than the visible area it is kept fully inside; where it is larger it must cover the area
     * with no gap. Each correction is applied at once with layout, and its size is kept in
     * animateX/animateY so the final animation slides from the old position to the new one.
     */
    private void adjustBounds() {

        int animateX = 0;
        int animateY = 0;

        if (getHeight() <= visibleHeight) {
            if (getTop() < 0) {
                animateY = getTop();
                layout(getLeft(), 0, getRight(), 0 + getHeight());
            } else if (getBottom() >= visibleHeight) {
                animateY = getHeight() - visibleHeight + getTop();
                layout(getLeft(), visibleHeight - getHeight(), getRight(), visibleHeight);
            }
        } else {
            int top = getTop();
            int bottom = getHeight() - visibleHeight + getTop();
            if (top > 0) {
                // Example: a tall view released with top at 120 gets animateY = 120 and is laid
                // out at top 0; the animation starts 120 px lower and slides up to 0.
                animateY = top;
                layout(getLeft(), 0, getRight(), 0 + getHeight());
            } else if (bottom < 0) {
                animateY = bottom;
                layout(getLeft(), visibleHeight - getHeight(), getRight(), visibleHeight);
            }
        }

        if (getWidth() <= visibleWidth) {
            if (getLeft() < 0) {
                animateX = getLeft();
                layout(0, getTop(), 0 + getWidth(), getBottom());
            } else if (getRight() > visibleWidth) {
                animateX = getWidth() - visibleWidth + getLeft();
                layout(visibleWidth - getWidth(), getTop(), visibleWidth, getBottom());
            }
        } else {
            int left = getLeft();
            int right = getWidth() - visibleWidth + getLeft();
            if (left > 0) {
                animateX = left;
                layout(0, getTop(), 0 + getWidth(), getBottom());
            } else if (right < 0) {
                animateX = right;
                layout(visibleWidth - getWidth(), getTop(), visibleWidth, getBottom());
            }
        }

        // Message 4194412 goes out only when no drag is active, the view is larger than the
        // visible area on some axis, and it is smaller than bitmapWidth/bitmapHeight on some axis.
        if (touchMode != MODE_ONE && (getHeight() > visibleHeight || getWidth() > visibleWidth)
                && ((getHeight() < bitmapHeight || getWidth() < bitmapWidth))) {
            handler.sendMessage(handler.obtainMessage(4194412));
        }

        // Grows the view in 4% steps until it reaches the visible size on at least one axis,
        // sending 4194415 and 4194406 on each step.
        while (getHeight() < visibleHeight && getWidth() < visibleWidth) {
            handler.sendMessage(handler.obtainMessage(4194415));
            handler.sendMessage(handler.obtainMessage(4194406));
            zoomBy(zoomStep, ZOOM_IN);
        }

        // Shrinks the view in 4% steps until it is no larger than bitmapWidth/bitmapHeight on at
        // least one axis, sending 4194413 and 4194406 on each step.
        while (getHeight() > bitmapHeight && getWidth() > bitmapWidth) {
            handler.sendMessage(handler.obtainMessage(4194413));
            handler.sendMessage(handler.obtainMessage(4194406));
            zoomBy(zoomStep, ZOOM_OUT);
        }

        if (animateX != 0 || animateY != 0) {
            handler.sendMessage(handler.obtainMessage(4194406));
            // The from-deltas are the distance just corrected, so the view appears to start where
            // it was and glide for 500 ms to its clamped position.
            zoomAnimation = new TranslateAnimation(animateX, 0, animateY, 0);
            zoomAnimation.setDuration(500);
            startAnimation(zoomAnimation);
        }

        // With the mode reset, move events are ignored until a new press sets MODE_ONE again.
        touchMode = MODE_NONE;
    }

    /**
     * Moves every side out or in by value times the current size, so each dimension changes by
     * twice that fraction. Example: a 1000 px wide view zoomed in by 0.15 gains 150 px on the left
     * and 150 px on the right, ending 1300 px wide. Any other zoom value leaves the frame
     * unchanged.
     */
    private void zoomBy(float value, int zoom) {
        if (zoom == ZOOM_IN) {

            setFrame(getLeft() - (int) (getWidth() * value), getTop() - (int) (getHeight() * value),
                    getRight() + (int) (getWidth() * value), getBottom()
                            + (int) (getHeight() * value));
        } else if (zoom == ZOOM_OUT) {
            setFrame(getLeft() + (int) (getWidth() * value), getTop() + (int) (getHeight() * value),
                    getRight() - (int) (getWidth() * value), getBottom()
                            - (int) (getHeight() * value));
        }
    }

    private void moveTo(int left, int top, int right, int bottom) {
        this.layout(left, top, right, bottom);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Repeats the double-tap branch of onTouchEvent; setting MODE_ONE first keeps adjustBounds
     * from sending 4194412.
     */
    public void setInZoom() {
        touchMode = MODE_ONE;
        handler.sendMessage(handler.obtainMessage(4194405));
        zoomBy(0.15f, ZOOM_IN);
        startSpacing = currentSpacing;
        adjustBounds();
    }

    /**
     * Mirror of setInZoom that shrinks by 15% per side; adjustBounds may then grow the view back
     * if it falls below the visible size on both axes.
     */
    public void setOutZoom() {
        touchMode = MODE_ONE;
        handler.sendMessage(handler.obtainMessage(4194405));
        zoomBy(0.15f, ZOOM_OUT);
        startSpacing = currentSpacing;
        adjustBounds();
    }
}
