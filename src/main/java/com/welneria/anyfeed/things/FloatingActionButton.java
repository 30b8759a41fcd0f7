/*
 * Draws a round, clickable button and places it on an activity. The Builder collects a colour, a
 * drawable, a gravity and margins. create() copies the colour and drawable into a new button,
 * sizes it 56 dp square and adds it to the activity's content frame. When drawn, the fill is
 * darker while the button is pressed. drawableStateChanged forces a redraw so the darker colour
 * appears when a press starts and clears when it ends.
 */
package com.welneria.anyfeed.things;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A round button: a circle filled with its colour (darker while pressed) and a drawable in its
 * middle. Builder.create() adds it to the activity's content at the given gravity and margins, in
 * dp.
 */
public class FloatingActionButton extends View {

    /**
     * This is the width and height in dp. create() multiplies it by the screen density, so at
     * density 2 the view is 112 px square.
     */
    private static final int SIZE_DP = 56;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private Drawable drawable;

    public FloatingActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A press changes only the drawable state, not the layout. Without this invalidate, onDraw
        // would not rerun and the fill colour would not follow the press.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using the smaller side keeps the circle inside the view when the view is not square.
        int size = Math.min(getWidth(), getHeight());
        // darken each channel to 80% while pressed, as the status bar colour is made
        paint.setColor(isPressed() ? Color.rgb(Color.red(color) * 80 / 100, Color.green(color) * 80 / 100, Color.blue(color) * 80 / 100) : color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
        if (drawable != null) {
            // The drawable fills the middle half: for a 112 px button the inset is 28, so the
            // bounds run from 28 to 84.
            int inset = size / 4;
            drawable.setBounds(inset, inset, size - inset, size - inset);
            drawable.draw(canvas);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        /**
         * Without withButtonColor the circle is white, and without withGravity the button sits in
         * the bottom right corner.
         */
        private int color = Color.WHITE;
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        /**
         * These margins are in dp and stay zero unless withMargins is called.
         */
        private int left, top, right, bottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder withMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.color = color;
            button.drawable = drawable;
            float density = activity.getResources().getDisplayMetrics().density;
            int size = (int) (SIZE_DP * density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            // The casts truncate: at density 1.5, a 16 dp margin becomes 24 px and a 15 dp margin
            // becomes 22 px.
            params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
            return button;
        }
    }
}
