/*
 * An image view that, on construction, sets up a filled, anti-aliased paint in the orange color
 * resource.
 */
package net.quavelix.keyvpn.views.lightprogressview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.quavelix.keyvpn.R;

public class LightProgressView extends AppCompatImageView {

    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    /**
     * Field initializers run after the superclass constructor, so resources are available here,
     * and the color is ready before the constructor body gives it to the paint.
     */
    private int color = getResources().getColor(R.color.orange);

    private int lastValue = Integer.MIN_VALUE;

    public LightProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

}
