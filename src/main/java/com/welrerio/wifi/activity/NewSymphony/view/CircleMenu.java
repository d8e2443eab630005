/*
 * Draws a two-ring rotary picker: text items placed around a large circle whose centre lies above
 * the view, an inner ring of "liked" items, an "AUTO" toggle label and a like/unlike icon. The
 * geometry (circle centre, radius, angular spacing, hit areas) is derived in onSizeChanged, and
 * onDraw and onTouch depend on it. onTouch hit-tests the first touch point to choose a handler and
 * then routes the rest of the gesture through the `state` field. Those handlers, and Runnables
 * posted back onto the view every 10 ms, change `bigAngle`/`smallAngle` and the selected indices.
 * onDraw renders the rings by rotating the canvas about the centre and, once motion has settled,
 * reports the selection to the ControlListener.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.liteWRX.wifi.R;

import java.util.ArrayList;
import java.util.Collections;

public class CircleMenu extends View implements View.OnTouchListener {
    /**
     * Number of inner-ring neighbours drawn on each side of `smallIndex`; the outer ring uses a
     * fixed 8.
     */
    private int visibleCount = 7;
    private float lastX;
    private float lastY;
    private float autoTextX;
    private float autoTextTop;
    private float autoTextWidth;
    private float autoTextHeight;
    private float likeX;
    private float likeY;
    private boolean flinging = false;
    private ControlListener listener = null;
    /**
     * Zero means not yet computed; getRealHeight fills it once and then keeps the value.
     */
    private int cachedRealHeight = 0;
    private BigFlingRunner bigFlingRunner;
    private BigAutoScroll bigAutoScroll = new BigAutoScroll();
    private SmallAutoScroll smallAutoScroll = new SmallAutoScroll();
    private boolean snapping = false;
    private SmallSnapper smallSnapper = new SmallSnapper();
    private float bigAngle = 0.0f;
    private float bigTextX;
    private float bigTextY;
    private float savedBigAngle;
    private int savedBigIndex;
    private float savedSmallAngle;
    private int savedSmallIndex;
    private Rect clipRect;
    private boolean touching = false;
    private int selectedTextSize;
    private int normalTextSize;
    private long downTime = 0;
    private float dragDistance = 0;
    /**
     * Release speed in degrees per second below which the outer ring only snaps instead of
     * flinging.
     */
    private float minFlingVelocity = 300;
    /**
     * True while an angle was changed by a drag or a setter; onDraw reports nothing while it is
     * set, and only setRefreshing(false) clears it.
     */
    private boolean refreshing = false;
    private boolean autoOn = false;
    /**
     * Gesture in progress; it returns to IDLE on each finger-up, so the next down event is
     * hit-tested again.
     */
    private MenuState state = MenuState.IDLE;
    /**
     * Kind of the most recent gesture; it outlives the finger-up and decides what onDraw reports
     * and whether setAuto restores a saved position.
     */
    private MenuState lastState = state;

    private enum MenuState {
        IDLE,
        BIG, SMALL, AUTO, LIKE
    }

    /**
     * Which ring is current (BIG or SMALL): it picks the highlighted ring, the ring that AUTO
     * scrolls and the item the like icon acts on.
     */
    private MenuState mode;
    private float totalAngle;
    /**
     * Degrees between neighbouring outer items; the selected item i rests at bigAngle == i *
     * angleStep.
     */
    private float angleStep;
    private Point center = new Point();
    private Paint circlePaint = new Paint();
    private Paint autoPaint = new Paint();
    private Paint selectedPaint = new Paint();
    private Paint normalPaint = new Paint();
    private Bitmap circleBitmap = null;
    private boolean likeSelected;
    private Bitmap likeBitmap;
    private Bitmap unlikeBitmap;
    private ArrayList<String> bigItems = new ArrayList<>();
    private ArrayList<String> smallItems = new ArrayList<>();
    private int bigIndex;
    private float bigMaxAngle;
    private float bigMinAngle;
    private float smallAngle = 0.0f;
    private float innerRadius;
    private int smallIndex;
    private float radius;
    private float smallTextX;
    private float smallTextY;
    private float smallStep;
    private float smallMaxAngle;
    private float smallMinAngle;
    /**
     * When true the inner ring clamps at its ends during a drag; when false (during auto-scroll)
     * its range gains a half-step margin at each end and wraps.
     */
    private boolean smallLimited = true;
    private float autoX;
    private float autoY;

    /**
     * Sort order for liked items: both strings must parse as ints, otherwise Integer.parseInt
     * throws NumberFormatException.
     */
    private static int compareNumeric(String str, String str2) {
        return Integer.parseInt(str) - Integer.parseInt(str2);
    }

    public CircleMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mode = MenuState.BIG;
        setOnTouchListener(this);
    }

    public CircleMenu(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        mode = MenuState.BIG;
        setOnTouchListener(this);
    }

    /**
     * Angle in degrees of the line from the centre to (x, y), folded into [0, 180) by adding 180
     * to negatives; e.g. dx = 100, dy = -100 gives atan(-1) = -45, returned as 135.
     */
    private float angleTo(float x, float y) {
        double degrees = Math.toDegrees(Math.atan(((double) (y - ((float) center.y))) / ((double) (x - ((float) center.x)))) - Math.atan(0.0d));
        if (degrees < 0.0d) {
            return (float) (degrees + 180.0d);
        }
        return (float) degrees;
    }

    /**
     * Scales both icons to radius * 8 / 60 pixels square (radius 600 gives 80 px), so it needs
     * `radius` from computeCircle first.
     */
    private void loadBitmaps() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.like);
        int w = bm.getWidth();
        int h = bm.getHeight();
        float radius = this.radius;
        Matrix matrix = new Matrix();
        matrix.postScale((radius * 8.0f) / 60.0f / ((float) w), (radius * 8.0f) / 60.0f / ((float) h));
        likeBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        unlikeBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.unlike), 0, 0, w, h, matrix, true);
    }

    /**
     * Must run before onSizeChanged measures "AUTO" with autoPaint, since the text size used for
     * that measurement is set here.
     */
    private void initPaints() {
        circlePaint.setAntiAlias(true);
        selectedTextSize = dpToPx(20.0f);
        selectedPaint.setTextSize((float) selectedTextSize);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setAntiAlias(true);
        Typeface create = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        selectedPaint.setTypeface(create);
        autoPaint.setTextSize((float) dpToPx(25.0f));
        autoPaint.setTextAlign(Paint.Align.CENTER);
        autoPaint.setColor(Color.GRAY);
        autoPaint.setAntiAlias(true);
        autoPaint.setTypeface(create);
        normalTextSize = dpToPx(16.0f);
        normalPaint.setTextSize((float) normalTextSize);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setAntiAlias(true);
    }

    /**
     * Every angle or selection change goes through here so the view redraws; the flag passed
     * decides whether that redraw may report a selection.
     */
    private void setRefreshing(boolean z) {
        refreshing = z;
        invalidate();
    }

    /**
     * Box around the AUTO label, widened by 20 dp on each side and running from the top of the
     * text to 15 dp below its baseline.
     */
    private boolean isInAutoArea(float x, float y) {
        return x >= autoTextX - dpToPx(20.0f) && x <= autoTextX + autoTextWidth + dpToPx(20.0f) && y >= autoTextTop && y <= (autoY + dpToPx(15.0f));
    }

    /**
     * True when the selected outer item is currently in the liked (inner) list.
     */
    private boolean isLikeSelected() {
        if (smallItems == null || smallItems.size() <= 0 || bigItems == null || bigItems.size() <= 0) {
            return false;
        }
        return smallItems.contains(bigItems.get(bigIndex));
    }

    /**
     * Starts strictly below the AUTO box's lower edge, so one point never falls in both areas.
     */
    private boolean isInLikeArea(float x, float y) {
        return x >= likeX - dpToPx(20.0f) && x <= (likeX + likeBitmap.getWidth()) + dpToPx(20.0f) && y > autoY + dpToPx(15.0f) && y <= (likeY + likeBitmap.getHeight()) + dpToPx(8.0f);
    }

    /**
     * Refuses to start while a fling or a snap is animating; the toggle fires on finger-up only if
     * the finger is still over the label.
     */
    private boolean handleAutoTouch(MotionEvent motionEvent) {
        if (flinging || snapping) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case 0:
                lastState = MenuState.AUTO;
                state = lastState;
                break;
            case 1:
                state = MenuState.IDLE;
                if (isInAutoArea(motionEvent.getX(), motionEvent.getY())) {
                    // setAuto may force autoOn back to false, so the listener is given the
                    // resulting value, not the requested one.
                    setAuto(!autoOn);
                    setRefreshing(false);
                    if (listener != null) {
                        listener.onAutoChanged(autoOn, mode == MenuState.BIG);
                        break;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Turns auto-scroll off on every event it sees; on down it also cancels a running fling so the
     * finger takes over the ring.
     */
    private boolean handleBigTouch(MotionEvent motionEvent) {
        int i = 0;
        setAuto(false);
        if (bigItems.size() <= 0 || snapping) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case 0:
                lastX = x;
                lastY = y;
                state = MenuState.BIG;
                lastState = state;
                mode = state;
                downTime = System.currentTimeMillis();
                dragDistance = 0;
                touching = true;
                if (flinging) {
                    removeCallbacks(bigFlingRunner);
                    flinging = false;
                    break;
                }
                break;
            case 1:
                touching = false;
                state = MenuState.IDLE;
                // angular velocity in degrees per second
                float f = (dragDistance * 1000.0f) / ((float) (System.currentTimeMillis() - downTime));
                // A slow release posts a zero-velocity runner that only snaps to the nearest item,
                // e.g. 30 degrees in 200 ms gives 150 deg/s and snaps, while 30 degrees in 50 ms
                // gives 600 deg/s and flings.
                if (Math.abs(f) < minFlingVelocity || flinging) {
                    if (Math.abs(f) < minFlingVelocity) {
                        post(bigFlingRunner = new BigFlingRunner(0.0f));
                        break;
                    }
                } else {
                    post(bigFlingRunner = new BigFlingRunner(f));
                    break;
                }
                break;
            case 2:
                float angleTo = angleTo(lastX, lastY);
                float angleTo2 = angleTo(x, y);
                float f2 = (bigAngle + angleTo2) - angleTo;
                // Wraps past either end of [bigMinAngle, bigMaxAngle); with step 8 and 10 items
                // (range -4 to 76), angle -2 moved by -5 gives -7, which becomes 76 - 3 = 73 with
                // index 9.
                if (f2 < bigMinAngle) {
                    bigAngle = bigMaxAngle + (f2 - bigMinAngle);
                    i = bigItems.size() - 1;
                } else if (f2 >= bigMaxAngle) {
                    bigAngle = (bigMinAngle + f2) - bigMaxAngle;
                } else {
                    bigAngle += angleTo2 - angleTo;
                    i = getSelectedItemByAngle();
                }
                bigIndex = i;
                // Signed total of the drag since the down event, used on release to work out the
                // fling speed.
                dragDistance = (angleTo2 - angleTo) + dragDistance;
                setRefreshing(true);
                lastX = x;
                lastY = y;
                break;
        }
        return true;
    }

    /**
     * On finger-up over the icon it toggles the like: it removes the current item from the inner
     * list when it is liked, otherwise adds the selected outer item and keeps the list sorted.
     */
    private boolean handleLikeTouch(MotionEvent motionEvent) {
        setAuto(false);
        if (flinging || snapping) {
            return false;
        }
        String str;
        switch (motionEvent.getAction()) {
            case 0:
                lastState = MenuState.LIKE;
                state = lastState;
                break;
            case 1:
                state = MenuState.IDLE;
                if (isInLikeArea(motionEvent.getX(), motionEvent.getY())) {
                    if (likeSelected) {
                        // In SMALL mode likeSelected is true whenever the inner list is non-empty,
                        // so a tap there always removes the current inner item.
                        str = mode == MenuState.BIG ? bigItems.get(bigIndex) : smallItems.get(smallIndex);
                        // Keeps smallIndex in range after the removal: with 3 items and index 2 it
                        // becomes 1, a single item leaves 0, and a middle index stays and then
                        // points at the next item.
                        if (smallIndex == smallItems.size() - 1) {
                            if (smallItems.size() == 1) {
                                smallIndex = 0;
                            } else {
                                smallIndex--;
                            }
                        }
                        smallAngle = smallIndex * smallStep;
                        smallItems.remove(str);
                    } else {
                        str = bigItems.get(bigIndex);
                        smallItems.add(str);
                        Collections.sort(smallItems, (str1, str2) -> compareNumeric(str1, str2));
                        // After sorting, the new item's position becomes the inner selection and
                        // the ring turns to it.
                        smallIndex = smallItems.indexOf(str);
                        smallAngle = smallIndex * smallStep;
                    }
                    // Resets the upper bound to the clamped form (last item exactly), matching
                    // smallLimited being true outside auto-scroll.
                    smallMaxAngle = smallStep * ((float) (smallItems.size() - 1));
                    setRefreshing(false);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Same shape as handleBigTouch but for the inner ring: a down cancels a running snap, and the
     * finger-up always posts a fresh SmallSnapper to centre the nearest item.
     */
    private boolean handleSmallTouch(MotionEvent motionEvent) {
        setAuto(false);
        if (smallItems == null || smallItems.size() <= 0 || flinging) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case 0:
                lastX = x;
                lastY = y;
                state = MenuState.SMALL;
                lastState = state;
                mode = state;
                touching = true;
                if (snapping) {
                    removeCallbacks(smallSnapper);
                    snapping = false;
                    break;
                }
                break;
            case 1:
                touching = false;
                state = MenuState.IDLE;
                post(smallSnapper = new SmallSnapper());
                break;
            case 2:
                float f = smallAngle;
                float angleTo = angleTo(lastX, lastY);
                float angleTo2 = angleTo(x, y);
                float f2 = (f + angleTo2) - angleTo;
                // Limited mode clamps the ring at its first and last item, while the other branch
                // wraps around to the opposite end.
                if (smallLimited) {
                    if (f2 < smallMinAngle) {
                        smallAngle = smallMinAngle;
                        smallIndex = 0;
                    } else if (f2 > smallMaxAngle) {
                        smallAngle = smallMaxAngle;
                        smallIndex = smallItems.size() - 1;
                    } else {
                        smallAngle = f + (angleTo2 - angleTo);
                        smallIndex = getSmallSelectedItemByAngle();
                    }
                } else {
                    if (f2 < smallMinAngle) {
                        smallAngle = smallMaxAngle - (f2 - smallMinAngle);
                        smallIndex = smallItems.size() - 1;
                    } else if (f2 > smallMaxAngle) {
                        smallAngle = (smallMinAngle + f2) - smallMaxAngle;
                        smallIndex = 0;
                    } else {
                        smallAngle = f + (angleTo2 - angleTo);
                        smallIndex = getSmallSelectedItemByAngle();
                    }
                }
                setRefreshing(true);
                lastX = x;
                lastY = y;
                break;
        }
        return true;
    }

    /**
     * Height the layout is built for: parent width * 646 / 1080 (1080 gives 646), capped at the
     * view's own height.
     */
    private int getRealHeight() {
        if (cachedRealHeight == 0) {
            cachedRealHeight = (((ViewGroup) getParent()).getWidth() * 646) / 1080;
            cachedRealHeight = getHeight() > cachedRealHeight ? cachedRealHeight : getHeight();
        }
        return cachedRealHeight;
    }

    /**
     * Rounds to the nearest item: step 10 and angle 27 gives 2 with remainder 7 > 5, so index 3;
     * angle -4 gives 0.
     */
    private int getSelectedItemByAngle() {
        int angle = (int) (bigAngle / angleStep);
        return bigAngle % angleStep > angleStep / 2.0f ? angle + 1 : angle;
    }

    private int getSmallSelectedItemByAngle() {
        int angle = (int) (smallAngle / smallStep);
        return smallAngle % smallStep > smallStep / 2.0f ? angle + 1 : angle;
    }

    /**
     * Limited range is [0, (n-1)*step]; the unlimited range adds half a step on each side, e.g.
     * step 12 and 4 items gives [-6, 42].
     */
    private void setSmallLimited(boolean z) {
        float f = 0.0f;
        smallLimited = z;
        if (smallLimited) {
            smallMaxAngle = ((float) (smallItems.size() - 1)) * smallStep;
        } else {
            smallMaxAngle = (((float) (smallItems.size() - 1)) * smallStep) + (smallStep / 2.0f);
            f = (-smallStep) / 2.0f;
        }
        smallMinAngle = f;
    }

    // Sets center and radius to the circle passing through the three points.
    private void computeCircle(Point point, Point point2, Point point3) {
        int x1 = point.x;
        int y1 = point.y;
        int x2 = point2.x;
        int y2 = point2.y;
        int x3 = point3.x;
        int y3 = point3.y;
        // Each pair of points gives one perpendicular-bisector equation a*x + b*y = c, solved by
        // Cramer's rule in int arithmetic, so the centre is truncated to whole pixels.
        int a1 = (x2 - x1) * 2;
        int b1 = (y2 - y1) * 2;
        int x2Squared = x2 * x2;
        int y2Squared = y2 * y2;
        int c1 = x2Squared - x1 * x1 + y2Squared - y1 * y1;
        int a2 = (x3 - x2) * 2;
        int b2 = (y3 - y2) * 2;
        int c2 = x3 * x3 - x2Squared + y3 * y3 - y2Squared;
        int det1 = b2 * a1;
        int det2 = b1 * a2;
        center.x = (c1 * b2 - c2 * b1) / (det1 - det2);
        center.y = (a2 * c1 - c2 * a1) / (det2 - det1);
        radius = (float) Math.sqrt((double) (((center.x - x1) * (center.x - x1)) + ((center.y - y1) * (center.y - y1))));
    }

    /**
     * Rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5, which truncates to 38.
     */
    private int dpToPx(float f) {
        return (int) ((f * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns the list this view edits in place, so the caller sees later like/unlike changes.
     */
    public ArrayList<String> getSmallItems() {
        return smallItems;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        super.onDraw(canvas);
        // The circle bitmap is scaled to the diameter, so offsetting by radius centres it on
        // `center`.
        canvas.drawBitmap(circleBitmap, ((float) center.x) - radius, ((float) center.y) - radius, circlePaint);
        if (autoOn) {
            autoPaint.setColor(Color.WHITE);
        } else {
            autoPaint.setColor(Color.GRAY);
        }
        canvas.drawText("AUTO", autoX, autoY, autoPaint);
        likeSelected = mode == MenuState.BIG ? isLikeSelected() : smallItems.size() > 0;
        boolean more = likeSelected;
        canvas.drawBitmap(more ? likeBitmap : unlikeBitmap, likeX, likeY, circlePaint);
        float f2;
        float f3;
        if (bigItems != null && bigItems.size() > 0) {
            // Item i ends up rotated by bigAngle - i*angleStep; with bigAngle ==
            // bigIndex*angleStep the selected item gets zero rotation and sits at bigTextX,
            // directly below the centre. f2 tracks the total rotation so it can be undone before
            // the inner ring.
            canvas.rotate(bigAngle - 0.0f, (float) center.x, (float) center.y);
            f2 = ((bigAngle - 0.0f) + 0.0f);
            for (i = 0; i < bigItems.size(); i++) {
                if (i != 0) {
                    canvas.rotate(-angleStep, (float) center.x, (float) center.y);
                    f2 -= angleStep;
                }
                // Only items within 8 places of the selection are drawn.
                if (Math.abs(i - bigIndex) < 8) {
                    canvas.drawText(bigItems.get(i), bigTextX, bigTextY, (i == bigIndex && mode == MenuState.BIG) ? selectedPaint : normalPaint);
                }
            }
            // wrap around: draw the tail items before the first one, or the head items after the last one
            if (bigIndex - 8 < 0) {
                // Rotates back to item 0's slot and steps outward the other way, drawing 8 -
                // bigIndex items from the end of the list, e.g. bigIndex 3 draws the last 5 items.
                canvas.rotate(bigAngle - f2, (float) center.x, (float) center.y);
                f2 += bigAngle - f2;
                for (i = 0; i < Math.abs(bigIndex - 8); i++) {
                    canvas.rotate(angleStep, (float) center.x, (float) center.y);
                    f2 += angleStep;
                    canvas.drawText(bigItems.get((bigItems.size() - 1) - (i % bigItems.size())), bigTextX, bigTextY, normalPaint);
                }
            } else if ((bigItems.size() - 1) - bigIndex < 8) {
                for (int i2 = 0; i2 < Math.abs(((bigItems.size() - 1) - bigIndex) - 8); i2++) {
                    canvas.rotate(-angleStep, (float) center.x, (float) center.y);
                    f2 -= angleStep;
                    canvas.drawText(bigItems.get(i2), bigTextX, bigTextY, normalPaint);
                }
            }
        } else {
            f2 = 0.0f;
        }
        if (smallItems != null && smallItems.size() > 0) {
            // Undoes the outer ring's rotation and clips to the band from 25% of the real height
            // down, before the inner ring is laid out the same way around smallAngle.
            canvas.rotate(-f2, (float) center.x, (float) center.y);
            canvas.clipRect(clipRect);
            canvas.rotate(smallAngle - 0.0f, (float) center.x, (float) center.y);
            f3 = ((smallAngle - 0.0f) + 0.0f);
            for (i = 0; i < smallItems.size(); i++) {
                if (i != 0) {
                    canvas.rotate(-smallStep, (float) center.x, (float) center.y);
                    f3 -= smallStep;
                }
                if (Math.abs(i - smallIndex) < visibleCount) {
                    canvas.drawText(smallItems.get(i), smallTextX, smallTextY, (i == smallIndex && mode == MenuState.SMALL) ? selectedPaint : normalPaint);
                }
            }
            // Wrapped neighbours are drawn only in unlimited (auto-scroll) mode, mirroring the two
            // outer-ring cases with visibleCount in place of 8.
            if (!smallLimited) {
                int size;
                if ((smallItems.size() - 1) - smallIndex < visibleCount) {
                    size = Math.abs((smallItems.size() - 1) - smallIndex - visibleCount);
                    for (i = 0; i < size; i++) {
                        canvas.rotate(-smallStep, (float) center.x, (float) center.y);
                        f3 -= smallStep;
                        canvas.drawText(smallItems.get(i % smallItems.size()), smallTextX, smallTextY, normalPaint);
                    }
                }
                if (smallIndex < visibleCount) {
                    canvas.rotate(smallAngle - f3, (float) center.x, (float) center.y);
                    size = Math.abs(smallIndex - visibleCount);
                    for (i = 0; i < size; i++) {
                        canvas.rotate(smallStep, (float) center.x, (float) center.y);
                        canvas.drawText(smallItems.get((smallItems.size() - 1) - (i % smallItems.size())), smallTextX, smallTextY, normalPaint);
                    }
                }
            }
        }
        // Reports only a settled outer selection, as a 1-based number; any redraw that meets these
        // conditions reports again.
        if (lastState == MenuState.BIG) {
            if (!flinging && !touching && !refreshing) {
                if (listener != null) {
                    listener.onItemSelected(bigIndex + 1);
                }
                Log.e("angle", "Selected" + (bigIndex + 1));
            }
        } else if (lastState == MenuState.AUTO) {
            // nothing to report while auto-scrolling
        } else {
            if (lastState == MenuState.LIKE) {
                if (listener != null) {
                    listener.onLikeChanged(bigItems, smallItems);
                }
            } else if (lastState == MenuState.SMALL && !snapping && !touching && !refreshing && listener != null && smallItems != null) {
                if (smallItems.size() > 0) {
                    String str = smallItems.get(smallIndex);
                    listener.onItemSelected(Integer.parseInt(str));
                    Log.e("angle", "Selected" + Integer.parseInt(str));
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        // Builds all geometry, in this order: the circle passes through the bottom middle and
        // through both side edges at two thirds of the height, which puts its centre above the
        // view.
        super.onSizeChanged(i, i2, i3, i4);
        int width = getWidth();
        int realHeight = getRealHeight();
        Point point = new Point(0, (realHeight * 2) / 3);
        Point point2 = new Point(width / 2, realHeight);
        Point point3 = new Point(width, (realHeight * 2) / 3);
        computeCircle(point, point2, point3);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        int w = bm.getWidth();
        int h = bm.getHeight();
        float radius = this.radius;
        Matrix matrix = new Matrix();
        float f = radius * 2.0f;
        matrix.postScale(f / ((float) w), f / ((float) h));
        circleBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        float f2 = (float) width;
        // Angle subtended by the view's width: if width/2 equals radius/2 it is 2*asin(0.5) = 60
        // degrees, and dividing by 11 gives about 5.45 degrees per item.
        totalAngle = (float) Math.toDegrees(Math.asin((double) ((f2 / 2.0f) / radius)) * 2.0d);
        angleStep = totalAngle / 11.0f;
        bigAngle = angleStep * ((float) bigIndex);
        initPaints();
        bigTextX = ((float) getWidth()) / 2.0f;
        bigTextY = ((float) center.y) + ((radius * 92.0f) / 100.0f);
        if (bigItems != null && bigItems.size() > 0) {
            // Recomputed here because setMenuItems may have run while angleStep was still 0.
            bigMaxAngle = (((float) (bigItems.size() - 1)) * angleStep) + (angleStep / 2.0f);
            bigMinAngle = (-angleStep) / 2.0f;
        }
        autoX = f2 / 2.0f;
        // AUTO baseline at a fifth of the real height; its hit box is derived from the measured
        // text bounds.
        autoY = ((float) realHeight) / 5.0f;
        Rect rect = new Rect();
        autoPaint.getTextBounds("AUTO", 0, "AUTO".length(), rect);
        autoTextWidth = (float) (rect.right - rect.left);
        autoTextX = autoX - (autoTextWidth / 2.0f);
        Paint.FontMetricsInt fontMetricsInt = autoPaint.getFontMetricsInt();
        autoTextHeight = (float) (fontMetricsInt.bottom - fontMetricsInt.top);
        autoTextTop = autoY - autoTextHeight;
        loadBitmaps();
        // Like icon centred horizontally, 25 dp below the AUTO baseline.
        likeX = ((float) (getWidth() - likeBitmap.getWidth())) / 2.0f;
        likeY = autoY + ((float) dpToPx(25.0f));
        // Touches nearer than 31/40 of the radius belong to the inner ring, and inner text sits at
        // 92% of that radius.
        innerRadius = (radius * 31.0f) / 40.0f;
        smallTextX = ((float) getWidth()) / 2.0f;
        smallTextY = ((float) center.y) + ((innerRadius * 92.0f) / 100.0f);
        // Inner items are 1.5 outer steps apart.
        smallStep = angleStep * 1.5f;
        if (smallItems != null && smallItems.size() > 0) {
            smallMaxAngle = (((float) (smallItems.size() - 1)) * smallStep) + (smallStep / 2.0f);
            smallMinAngle = (-smallStep) / 2.0f;
        }
        clipRect = new Rect(0, (int) (((float) getRealHeight()) * 0.25f), getWidth(), getRealHeight());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Depends on onSizeChanged having run, as it reads likeBitmap and the layout values. While
        // IDLE, the down point picks the handler in order AUTO, like, outer ring, inner ring;
        // after that, `state` keeps the gesture on that handler even if the finger leaves the
        // area.
        if (state == MenuState.IDLE) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            if (isInAutoArea(x, y)) {
                return handleAutoTouch(motionEvent);
            }
            if (isInLikeArea(x, y)) {
                return handleLikeTouch(motionEvent);
            }
            float pow = (float) (Math.pow((double) (x - ((float) center.x)), 2.0d) + Math.pow((double) (y - ((float) center.y)), 2.0d));
            if (pow > innerRadius * innerRadius) {
                return handleBigTouch(motionEvent);
            }
            // Inner-ring threshold: the squared distance from the centre must exceed the square of
            // (likeY + icon height + 12 dp); nearer touches fall through and return false.
            if (pow > Math.pow((double) (likeY + ((float) likeBitmap.getHeight()) + ((float) dpToPx(12.0f))), 2.0d)) {
                return handleSmallTouch(motionEvent);
            }
        } else if (state == MenuState.AUTO) {
            return handleAutoTouch(motionEvent);
        } else {
            if (state == MenuState.BIG) {
                return handleBigTouch(motionEvent);
            }
            if (state == MenuState.SMALL) {
                return handleSmallTouch(motionEvent);
            }
            if (state == MenuState.LIKE) {
                return handleLikeTouch(motionEvent);
            }
        }
        return false;
    }

    /**
     * Turning on saves the current ring's angle and index and starts its scroll runnable; turning
     * off stops both runnables. In SMALL mode with fewer than two liked items, auto is refused.
     */
    public void setAuto(boolean z) {
        autoOn = z;
        if (mode == MenuState.SMALL) {
            if (smallItems.size() > 1) {
                setSmallLimited(!autoOn);
            } else {
                autoOn = false;
            }
        }
        if (autoOn) {
            if (mode == MenuState.BIG) {
                savedBigAngle = bigAngle;
                savedBigIndex = bigIndex;
                post(bigAutoScroll);
            } else {
                savedSmallAngle = smallAngle;
                savedSmallIndex = smallIndex;
                post(smallAutoScroll);
            }
        } else {
            removeCallbacks(smallAutoScroll);
            removeCallbacks(bigAutoScroll);
            // Restores the pre-scroll position only when the last gesture was the AUTO toggle, so
            // a drag that ends auto-scroll keeps where the finger put the ring.
            if (lastState == MenuState.AUTO) {
                if (mode == MenuState.BIG) {
                    bigAngle = savedBigAngle;
                    bigIndex = savedBigIndex;
                } else {
                    smallAngle = savedSmallAngle;
                    smallIndex = savedSmallIndex;
                }
            }
        }
        setRefreshing(true);
    }

    /**
     * Stores the caller's list itself; bounds use the current angleStep, which is 0 before layout.
     */
    public void setMenuItems(ArrayList<String> arrayList) {
        bigItems = arrayList;
        bigMaxAngle = (((float) (bigItems.size() - 1)) * angleStep) + (angleStep / 2.0f);
        bigMinAngle = (-angleStep) / 2.0f;
        setRefreshing(true);
    }

    public void setOnControlListener(ControlListener controlListener) {
        listener = controlListener;
    }

    /**
     * Takes a 0-based index and ignores out-of-range values; refreshing stays set, so onDraw does
     * not report this selection.
     */
    public void setSelectedItem(int i) {
        if (i >= 0 && i <= bigItems.size() - 1) {
            bigIndex = i;
            bigAngle = angleStep * ((float) bigIndex);
            setRefreshing(true);
        }
    }

    /**
     * Null or empty lists are ignored, keeping the previous inner items.
     */
    public void setSmallMenuItems(ArrayList<String> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            smallItems = arrayList;
            smallMaxAngle = (((float) (smallItems.size() - 1)) * smallStep) + (smallStep / 2.0f);
            smallMinAngle = (-smallStep) / 2.0f;
            setRefreshing(true);
        }
    }

    /**
     * Ignores out-of-range indices and, as with setSelectedItem, triggers no listener report.
     */
    public void setSmallSelectedItem(int i) {
        if (i >= 0 && i <= smallItems.size() - 1) {
            smallIndex = i;
            smallAngle = ((float) smallIndex) * smallStep;
            setRefreshing(true);
        }
    }

    /**
     * onItemSelected gets bigIndex + 1 for the outer ring or the parsed item value for the inner
     * ring; onLikeChanged is called on each redraw while the last gesture was a like tap.
     */
    public interface ControlListener {
        void onItemSelected(int item);

        void onAutoChanged(boolean autoOn, boolean bigMenu);

        void onLikeChanged(ArrayList<String> items, ArrayList<String> likedItems);
    }

    // Moves the small ring one degree per step until it rests on the selected item.
    private class SmallSnapper implements Runnable {
        private float target;

        @Override
        public void run() {
            // Moves 1 degree per 10 ms tick: a gap of 3.4 takes three steps down to 0.4 and is
            // then set exactly. `snapping` blocks the outer ring, like and AUTO touches until the
            // snap ends.
            float diff = (target = smallIndex * smallStep) - smallAngle;
            if (Math.abs(diff) > 1.0f) {
                snapping = true;
                smallAngle = diff > 0.0f ? smallAngle + 1.0f : smallAngle - 1.0f;
                setRefreshing(false);
                postDelayed(this, 10L);
            } else {
                snapping = false;
                smallAngle = target;
                setRefreshing(false);
            }
        }
    }

    private class BigAutoScroll implements Runnable {
        @Override
        public void run() {
            // Advances 0.25 degrees per 10 ms tick (25 deg/s), wraps past the top back near item
            // 0, and reposts itself until setAuto(false) removes it.
            bigAngle += 0.25f;
            if (bigAngle < bigMinAngle) {
                bigAngle = bigMaxAngle - (bigAngle - bigMinAngle);
                bigIndex = bigItems.size() - 1;
            } else if (bigAngle > bigMaxAngle) {
                bigAngle = bigMinAngle + bigAngle - bigMaxAngle;
                bigIndex = 0;
            } else {
                bigIndex = getSelectedItemByAngle();
            }
            setRefreshing(false);
            postDelayed(this, 10L);
        }
    }

    private class SmallAutoScroll implements Runnable {
        @Override
        public void run() {
            // 0.375 degrees per tick is 1.5 times the outer rate, matching smallStep = 1.5 *
            // angleStep, so both rings pass items at the same pace.
            smallAngle += 0.375f;
            if (smallAngle < smallMinAngle) {
                smallAngle = smallMaxAngle - (smallAngle - smallMinAngle);
                smallIndex = smallItems.size() - 1;
            } else if (smallAngle > smallMaxAngle) {
                smallAngle = smallMinAngle + smallAngle - smallMaxAngle;
                smallIndex = 0;
            } else {
                smallIndex = getSmallSelectedItemByAngle();
            }
            setRefreshing(false);
            postDelayed(this, 10L);
        }
    }

    // Spins the big ring with a decaying velocity, then snaps it onto the selected item.
    private class BigFlingRunner implements Runnable {
        private float target;
        private float velocity;

        BigFlingRunner(float velocity) {
            this.velocity = velocity;
        }

        @Override
        public void run() {
            // Below 20 deg/s the fling ends and the ring creeps 0.25 degrees per tick to bigIndex
            // * angleStep, landing exactly once within 0.25.
            if (Math.abs(velocity) < 20.0f) {
                float diff = (target = bigIndex * angleStep) - bigAngle;
                if (!(Math.abs(diff) > 0.25f)) {
                    flinging = false;
                    bigAngle = target;
                    setRefreshing(false);
                    return;
                }
                flinging = true;
                bigAngle = diff > 0.0f ? bigAngle + 0.25f : bigAngle - 0.25f;
            } else {
                flinging = true;
                // Each tick moves velocity/60 degrees and divides the velocity by 1.0666: from 600
                // deg/s the first tick moves 10 degrees and the speed falls under 20 after 53
                // ticks. Crossing either end wraps around as a drag does.
                bigAngle += velocity / 60.0f;
                if (bigAngle < bigMinAngle) {
                    bigAngle = bigMaxAngle + (bigAngle - bigMinAngle);
                    bigIndex = bigItems.size() - 1;
                } else if (bigAngle > bigMaxAngle) {
                    bigAngle = bigMinAngle + bigAngle - bigMaxAngle;
                    bigIndex = 0;
                } else {
                    bigIndex = getSelectedItemByAngle();
                }
                velocity /= 1.0666f;
            }
            setRefreshing(false);
            postDelayed(this, 10L);
        }
    }
}
