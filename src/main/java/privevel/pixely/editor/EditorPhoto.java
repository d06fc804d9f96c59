/*
 * Shows a bitmap with a movable, resizable selection frame drawn over it. onTouch picks a button,
 * a grab point or a move on each down event, then edits the Selector's rectangle on every move,
 * clamped to the view and to a minimum side, and the Selector repaints the frame rotated by its
 * degree. Tapping accept switches to rotation mode, where a seek bar from the EditorViewer sets
 * that angle. overlay composites a second bitmap into the rectangle, scaled from view to bitmap
 * pixels and rotated the same way. A viewer must be attached through the two-argument
 * setImageBitmap before the selection is shown, since touch handling and drawing both read its
 * mode.
 */
package privevel.pixely.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import privevel.pixely.R;

@SuppressLint("AppCompatCustomView")
public class EditorPhoto extends ImageView implements View.OnTouchListener {
    /**
     * Set by Selector.update to the selector's rectangle object itself, not a copy, so it follows
     * later edits until showSelection replaces that object with a new Rect.
     */
    public Rect lastRectangle;
    Selector selector;
    Bitmap copyBitmap;
    /**
     * Frame last given by layout, in the parent's coordinates.
     */
    Rect bounds;
    private boolean selectionShown;
    /**
     * True when the down landed inside the selection away from every grab point; the drag then
     * shifts the whole rectangle.
     */
    private boolean move = false;
    /**
     * Edges the current drag resizes: a corner grab sets two, a side grab one. All are cleared
     * when a finger lifts.
     */
    private boolean top;
    private boolean bottom;
    private boolean left;
    private boolean right;
    /**
     * Last touch position, so each move event applies only the change since the previous one.
     */
    private int mPrevMoveX = -1;
    private int mPrevMoveY = -1;
    Bitmap bitmap;
    private EditorViewer viewer;

    // Offset of the grab points outside the selection
    private static final float outerPadding = 30;
    // Touch radius around a grab point
    private static final float delta = 100;
    // Smallest allowed side of the selection
    private static final int minDimen = 150;

    public EditorPhoto(Context context) {
        super(context);
        initialize();
    }

    public EditorPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    /**
     * Starts a fresh selection: unrotated, out of rotation mode, and reset to a 300 by 300 square
     * at the view's top-left.
     */
    public void showSelection() {
        selectionShown = true;
        selector.rotationMode = false;
        selector.degree = 0;
        invalidate();
        setSelector();
    }

    public void hideSelection() {
        selectionShown = false;
        invalidate();
    }

    private void setSelector() {
        selector.rectangle = new Rect(0, 0, 300, 300);
    }


    private void initialize() {
        setOnTouchListener(this);
        selector = new Selector();
    }


    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (selectionShown)
            selector.draw(canvas);

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        super.setFrame(l, t, r, b);
        bounds = new Rect(l, t, r, b);
        return true;
    }

    /**
     * Attaches the viewer whose mode decides recycling, side handles and the rotation seek bar,
     * then shows the bitmap.
     */
    public void setImageBitmap(EditorViewer viewer, final Bitmap bitmap) {
        this.viewer = viewer;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // The previous bitmap is recycled only in sticker mode, so in other modes the old bitmap
        // may still be shared elsewhere. A viewer must be set first, through the two-argument
        // overload, before a second bitmap arrives.
        if (this.bitmap != null && viewer.getMode() == EditorViewer.STICKER_MODE)
            this.bitmap.recycle();
        this.bitmap = bitmap;
        super.setImageBitmap(this.bitmap);
        invalidate();
    }

    /**
     * Returns a new bitmap: bmp1 copied unscaled, with bmp2 stretched into rect and rotated by the
     * selector's degree. rect arrives in view coordinates and is changed in place to bmp1's
     * pixels; with a 1000 px wide view and a 2000 px wide bitmap, left 100 becomes 200.
     * Multiplying before dividing keeps the integer rounding to a single step.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2, Rect rect) {
        // Same size and pixel config as bmp1, so the unscaled copy fills it exactly.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        rect.left = rect.left * bmp1.getWidth() / getWidth();
        rect.right = rect.right * bmp1.getWidth() / getWidth();
        rect.top = rect.top * bmp1.getHeight() / getHeight();
        rect.bottom = rect.bottom * bmp1.getHeight() / getHeight();
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // The save and restore confine the rotation to the bmp2 draw.
        canvas.save();
        // The caller passes lastRectangle, the selector's own rectangle, so the pivot is read from
        // rect after its scaling above: the selection centre in bitmap pixels.
        canvas.rotate(selector.degree, (selector.rectangle.left + selector.rectangle.right)/2, (selector.rectangle.top + selector.rectangle.bottom)/2);
        canvas.drawBitmap(bmp2, null, rect, null);
        canvas.restore();
        return bmOverlay;
    }

    private float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    }

    @Override
    public boolean onTouch(View view, MotionEvent sourceEvent) {
        // A hidden selection and its buttons take no touches.
        if (!selectionShown) return false;
        int x = (int) sourceEvent.getX();
        int y = (int) sourceEvent.getY();
        switch (sourceEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Order matters: the buttons win over the handles, corner handles win over side
                // handles, and a move is chosen only when no handle is within reach. Side handles
                // exist only in sticker mode.
                if (selector.displayButtons && selector.accept.getBounds().contains(x, y) && !selector.rotationMode) {
                    // Accept turns the frame into a rotation step: the choose menu hides, and seek
                    // bar progress i maps to degree i - 180, so progress 180 is unrotated.
                    viewer.hide(viewer.chooseMenu);
                    viewer.showRotation(180, 360, new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            selector.setRotation(i -180);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    selector.rotationMode = true;
                } else if (selector.displayButtons && selector.cancel.getBounds().contains(x, y) && !selector.rotationMode) {
                    hideSelection();
                } else if (distance(x, y, selector.rectangle.left-outerPadding, selector.rectangle.top-outerPadding) < delta) {
                    left = true;
                    top = true;
                } else if (distance(x, y, selector.rectangle.right+outerPadding, selector.rectangle.top-outerPadding) < delta) {
                    right = true;
                    top = true;
                } else if (distance(x, y, selector.rectangle.left-outerPadding, selector.rectangle.bottom+outerPadding) < delta) {
                    left = true;
                    bottom = true;
                } else if (distance(x, y, selector.rectangle.right+outerPadding, selector.rectangle.bottom+outerPadding) < delta) {
                    right = true;
                    bottom = true;
                } else if (viewer.getMode() == EditorViewer.STICKER_MODE && distance(x, y, (selector.rectangle.left + selector.rectangle.right) / 2, selector.rectangle.bottom+outerPadding) < delta) {
                    bottom = true;
                } else if (viewer.getMode() == EditorViewer.STICKER_MODE && distance(x, y, (selector.rectangle.left + selector.rectangle.right) / 2, selector.rectangle.top-outerPadding) < delta) {
                    top = true;
                } else if (viewer.getMode() == EditorViewer.STICKER_MODE && distance(x, y, selector.rectangle.left-outerPadding, (selector.rectangle.top + selector.rectangle.bottom) / 2) < delta) {
                    left = true;
                } else if (viewer.getMode() == EditorViewer.STICKER_MODE && distance(x, y, selector.rectangle.right+outerPadding, (selector.rectangle.top + selector.rectangle.bottom) / 2) < delta) {
                    right = true;
                } else if (selector.rectangle.contains(x, y)) {
                    move = true;
                }
                // Recorded on every down, button taps included, so the first move measures from
                // here.
                mPrevMoveX = x;
                mPrevMoveY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = -mPrevMoveX + x;
                int moveY = -mPrevMoveY + y;

                // A move is clamped so no edge crosses the view's sides: with left at 10, a step
                // of -30 becomes -10 and left lands on 0.
                if (move) {
                    moveX = Math.max(moveX, -selector.rectangle.left);
                    moveX = Math.min(moveX, getWidth() - selector.rectangle.right);

                    moveY = Math.max(moveY, -selector.rectangle.top);
                    moveY = Math.min(moveY, getHeight() - selector.rectangle.bottom);

                    selector.rectangle.left += moveX;
                    selector.rectangle.right += moveX;
                    selector.rectangle.top += moveY;
                    selector.rectangle.bottom += moveY;
                } else {
                    // Only the edges being dragged are clamped to the view.
                    if (left) moveX = Math.max(moveX, -selector.rectangle.left);
                    if (right) moveX = Math.min(moveX, getWidth() - selector.rectangle.right);

                    if (top) moveY = Math.max(moveY, -selector.rectangle.top);
                    if (bottom) moveY = Math.min(moveY, getHeight() - selector.rectangle.bottom);

                    // In rotation mode a corner drag ties its two deltas so width and height
                    // change by the same number of pixels, keeping a square frame square. For the
                    // bottom-right corner the smaller delta wins, so a step of (20, 12) becomes
                    // (12, 12). For top-right and bottom-left the sign is flipped, because growing
                    // outward means a negative step on one of the two edges and a positive step on
                    // the other.
                    if (selector.rotationMode) {
                        if (bottom && right) {
                            if (moveX > moveY)
                                moveX = moveY;
                            else
                                moveY = moveX;
                        }

                        if (top && left) {
                            if (moveX < moveY)
                                moveX = moveY;
                            else
                                moveY = moveX;
                        }

                        if (top && right) {
                            if (moveX > moveY)
                                moveX = -moveY;
                            else
                                moveY = -moveX;
                        }

                        if (bottom && left) {
                            if (moveX < moveY)
                                moveX = -moveY;
                            else
                                moveY = -moveX;
                        }
                    }

                    // Each edge keeps the frame at least minDimen wide or tall by snapping to
                    // minDimen from the opposite edge: with top 100 and bottom 300, a bottom step
                    // of -80 would leave 120, so bottom becomes 250.
                    if (bottom) {
                        if (selector.rectangle.bottom + moveY - selector.rectangle.top < minDimen)
                            selector.rectangle.bottom = selector.rectangle.top + minDimen;
                        else
                            selector.rectangle.bottom += moveY;
                    }

                    if (top) {
                        if (selector.rectangle.bottom - moveY - selector.rectangle.top < minDimen)
                            selector.rectangle.top = selector.rectangle.bottom - minDimen;
                        else
                            selector.rectangle.top += moveY;
                    }

                    if (left) {
                        if (selector.rectangle.right - moveX - selector.rectangle.left < minDimen)
                            selector.rectangle.left = selector.rectangle.right - minDimen;
                        else
                            selector.rectangle.left += moveX;
                    }

                    if (right) {
                        if (selector.rectangle.right + moveX - selector.rectangle.left < minDimen)
                            selector.rectangle.right = selector.rectangle.left + minDimen;
                        else
                            selector.rectangle.right += moveX;
                    }
                }
                // update rebuilds the handle squares and lastRectangle before the redraw.
                selector.update();
                invalidate();

                mPrevMoveX = (int) sourceEvent.getX();
                mPrevMoveY = (int) sourceEvent.getY();

                break;
            // Lifting any finger ends the drag, and the next down picks its target afresh.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                move = false;
                top = false;
                bottom = false;
                left = false;
                right = false;
                break;
        }
        // Every event is consumed while the selection is shown.
        return true;
    }

    /**
     * Drawn by hand from onDraw rather than set as the view's drawable. Its calls to invalidate
     * and getResources resolve to the enclosing view, since Drawable has neither method.
     */
    public class Selector extends Drawable {
        /**
         * Handle squares, 16 px across and centred on the corners and edge midpoints; the touch
         * targets in onTouch sit farther out.
         */
        Rect leftTop;
        Rect rightTop;
        Rect leftBottom;
        Rect rightBottom;
        Rect left;
        Rect right;
        Rect top;
        Rect bottom;
        /**
         * When set, image is stretched into the rectangle on every draw.
         */
        boolean displayImage;
        Bitmap image;
        /**
         * Guards both drawing and hit-testing of accept and cancel, which stay null until
         * createButtons runs.
         */
        boolean displayButtons;
        BitmapDrawable cancel;
        BitmapDrawable accept;
        /**
         * Hides the handles and buttons; it stays set until showSelection clears it.
         */
        boolean rotationMode;
        /**
         * Rotation in degrees about the rectangle's centre, shared by draw and overlay.
         */
        float degree = 0;

        void setRotation(float rotation) {
            this.degree = rotation;
            invalidate();
        }

        /**
         * Selection in view coordinates; onTouch edits it in place.
         */
        Rect rectangle;

        final Paint paint;

        final Paint resize;

        public Selector() {
            displayImage = false;
            displayButtons = false;
            rectangle = new Rect();
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8f);
            paint.setColor(Color.WHITE);
            paint.setAlpha(255);

            resize = new Paint();
            resize.setStyle(Paint.Style.FILL);
            resize.setColor(Color.WHITE);
            resize.setAlpha(255);

            displayImage = false;
        }


        /**
         * Loads the accept and cancel icons and turns the buttons on; their bounds are set later,
         * during draw.
         */
        public void createButtons() {
            accept = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.done));
            cancel = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.clear));
            displayButtons = true;
        }

        /**
         * Alpha and colour filters are ignored; both paints stay fixed white.
         */
        @Override
        public void setAlpha(final int alpha) {

        }

        @Override
        public void setColorFilter(final ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        public void setImage(final Bitmap image) {
            this.image = image;
            displayImage = true;
        }

        public void update() {
            lastRectangle = rectangle;

            // Every handle is rebuilt from the current rectangle, 8 px either side of its anchor
            // point.
            leftTop = new Rect(rectangle.left - 8, rectangle.top - 8, rectangle.left + 8, rectangle.top + 8);
            rightTop = new Rect(rectangle.right - 8, rectangle.top - 8, rectangle.right + 8, rectangle.top + 8);
            leftBottom = new Rect(rectangle.left - 8, rectangle.bottom - 8, rectangle.left + 8, rectangle.bottom + 8);
            rightBottom = new Rect(rectangle.right - 8, rectangle.bottom - 8, rectangle.right + 8, rectangle.bottom + 8);

            left = new Rect(rectangle.left - 8, (rectangle.top + rectangle.bottom) / 2 - 8, rectangle.left + 8, (rectangle.top + rectangle.bottom) / 2 + 8);
            right = new Rect(rectangle.right - 8, (rectangle.top + rectangle.bottom) / 2 - 8, rectangle.right + 8, (rectangle.top + rectangle.bottom) / 2 + 8);

            top = new Rect((rectangle.left + rectangle.right) / 2 - 8, rectangle.top - 8, (rectangle.left + rectangle.right) / 2 + 8, rectangle.top + 8);
            bottom = new Rect((rectangle.left + rectangle.right) / 2 - 8, rectangle.bottom - 8, (rectangle.left + rectangle.right) / 2 + 8, rectangle.bottom + 8);
        }

        @Override
        public void draw(final Canvas canvas) {
            // The frame, handles, image and buttons are all drawn on a canvas rotated by degree
            // about the rectangle's centre.
            canvas.save();
            canvas.rotate(degree, (rectangle.left + rectangle.right)/2, (rectangle.top + rectangle.bottom)/2);
            canvas.drawRect(rectangle, paint);
            // Runs here so the handles follow a rectangle that was replaced or edited without an
            // update, as after showSelection.
            update();
            if (!rotationMode) {
                canvas.drawRect(leftTop, resize);
                canvas.drawRect(rightTop, resize);
                canvas.drawRect(leftBottom, resize);
                canvas.drawRect(rightBottom, resize);

                if (viewer.getMode() == EditorViewer.STICKER_MODE) {
                    canvas.drawRect(left, resize);
                    canvas.drawRect(right, resize);
                    canvas.drawRect(top, resize);
                    canvas.drawRect(bottom, resize);
                }
            }

            if (displayImage) canvas.drawBitmap(image, null, rectangle, null);

            // Accept sits just below the bottom-right corner, right-aligned to it, and cancel sits
            // directly to its left. These bounds are what onTouch tests, so a button is hit only
            // where it was last drawn.
            if (!rotationMode && displayButtons) {
                accept.setBounds(rectangle.right - accept.getCurrent().getIntrinsicWidth(), rectangle.bottom
                        , rectangle.right, rectangle.bottom + accept.getCurrent().getIntrinsicHeight());
                accept.draw(canvas);

                cancel.setBounds(rectangle.right - accept.getCurrent().getIntrinsicWidth() - cancel.getCurrent().getIntrinsicWidth(), rectangle.bottom
                        , rectangle.right - accept.getCurrent().getIntrinsicWidth(), rectangle.bottom + cancel.getCurrent().getIntrinsicHeight());
                cancel.draw(canvas);
            }
            canvas.restore();
        }
    }
}
