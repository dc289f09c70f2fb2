/*
 * Custom view that draws its bitmap clipped to a circle. onDraw opens an offscreen layer, paints a
 * filled circle, then draws the bitmap stretched over the whole view with SRC_IN, so only bitmap
 * pixels inside the circle survive before the layer is merged back. Nothing is drawn while bitmap
 * is null.
 */
package com.dalrovex.messagebackup.conversations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ContactIconView extends View {

    public Bitmap bitmap = null;

    private Paint mPaint;
    private PorterDuffXfermode mPorterDuffXfermode;

    public ContactIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(bitmap != null)
        {
            // Use PorterDuffXfermode object
            int saveCount = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), mPaint);
            // Radius is half the width, so on a view taller than it is wide the circle spans the
            // full width and sits centred vertically.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, mPaint);

            mPaint.setXfermode(mPorterDuffXfermode);

            Rect srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            RectF dstRect = new RectF(0,0,this.getWidth(),this.getHeight());

            canvas.drawBitmap(bitmap,srcRect,dstRect,mPaint);

            // The same Paint draws the circle on the next onDraw; left on SRC_IN, that circle
            // would blend against an empty layer and vanish.
            mPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);

        }

    }

    private int dp2px(float dp){
        // Resources.getSystem() ： return System-wide resources
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics())
                + 0.5f);
    }

}
