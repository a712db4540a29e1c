/*
 * Draws a looping light effect made of stacked image layers. A self-rescheduling Runnable adds one
 * ImageView layer every interval. Each layer scales from startScale to endScale, turns by
 * rotationAmount and fades out, and when its AnimatorSet ends it is removed and queued for reuse.
 * The number of children is capped at layerCount, so a tick that finds the cap reached adds
 * nothing. Each new layer is rotated 45 degrees past the previous one. When coloring is on, it is
 * also tinted with the next color from a custom list or from a palette picked by state.
 */
package net.quavelix.keyvpn.views.lightview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import java.util.LinkedList;
import java.util.Queue;

import net.quavelix.keyvpn.R;

public class LightView extends FrameLayout {

    /**
     * Tint colors as ARGB ints, handed out in order by getNextBokehColor(); CALM and COOL serve
     * their own styles, WARM serves STYLE_WARM and every other state.
     */
    private static int[] PALETTE_CALM = new int[]{-9208182, -8286821, -7299668};
    private static int[] PALETTE_COOL = new int[]{-15322491, -15772998, -15839852, -16777088, -15655316};
    private static int[] PALETTE_WARM = new int[]{-1237980, -45483};
    private static Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * Values for state; they only pick a palette, and STYLE_ALERT has no palette of its own so it
     * gets the warm one.
     */
    public static int STYLE_CALM = 1;
    public static int STYLE_WARM = 2;
    public static int STYLE_COOL = 3;
    public static int STYLE_ALERT = 4;
    /**
     * Adds one layer and re-posts itself, reading interval on each run so a later configure()
     * takes effect from the next tick; stop() breaks the loop by removing the pending post.
     */
    public Runnable layerTicker = new Runnable() {
        @Override
        public void run() {
            showNextLayer();
            postDelayed(layerTicker, interval);
        }
    };
    /**
     * Layers whose animation has ended, taken by getNewLayer() before any new one is inflated.
     */
    public Queue<ImageView> recycledLayers = new LinkedList<>();
    public int state;
    private float startScale;
    private float endScale;
    private float layerOffset;
    public int interval;
    private int duration;
    private int fadeInDuration;
    private int fadeOutDuration;
    private float degreeStep;
    private float rotationAmount;
    private int[] bokehColors;
    /**
     * Counts inflated layers only; reused ones are not counted again.
     */
    private int createdCount = 0;
    /**
     * Most children allowed at once, derived in configure().
     */
    private int layerCount;
    private boolean running;
    private boolean colorEnabled;
    /**
     * Position in whichever palette is in use; shared across palettes and reset when it runs past
     * the current one's end.
     */
    private int colorIndex = 0;
    /**
     * Rotation in degrees for the next layer, kept in 0 to 359.
     */
    private int degreeOffset = 0;
    private int defaultColor = 0;


    public LightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults traced through the seconds overload: interval 1290 ms, duration 2820 ms,
        // fade-in 0 ms, fade-out about 1530 ms, rotation 0.51 × 45 ≈ 22.95 degrees per layer,
        // scale 0.6 to 1.35, and layerCount ceil(2820 / 1290) + 1 = 4.
        configure(1.29f, 0.51f, 2.82f, 1.35f, 1.2f);
    }

    public void start() {
        if (!running) {
            running = true;
            // Clearing any pending tick first keeps a single ticker loop alive.
            removeCallbacks(layerTicker);
            post(layerTicker);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            // Only the next tick is cancelled; layers already animating finish and are recycled.
            removeCallbacks(layerTicker);
        }
    }


    public void configure(int interval, int duration, int fadeInDuration, int fadeOutDuration, float rotationFactor,
                          float startScale, float endScale, float layerOffset) {
        this.interval = interval;
        this.duration = duration;
        this.fadeInDuration = fadeInDuration;
        this.fadeOutDuration = fadeOutDuration;
        this.startScale = startScale;
        this.endScale = endScale;
        this.layerOffset = layerOffset;
        this.degreeStep = 45;
        // A fraction of one 45 degree step, so rotationFactor 1 turns a layer exactly onto the
        // starting angle of the next layer.
        this.rotationAmount = rotationFactor * degreeStep;
        // Enough slots for every layer still animating plus one; e.g. duration 3000 and interval
        // 1000 give ceil(3.0) + 1 = 4.
        layerCount = (int) Math.ceil(duration / (float) interval) + 1;
    }

    // interval and duration are given in seconds
    public void configure(float interval, float rotationFactor, float duration, float endScale, float layerOffset) {
        // Fade-in is 0 and fade-out lasts duration minus interval; since the fade-out is scheduled
        // at duration - fadeOutDuration, it begins exactly one interval in, when the next layer is
        // added. Start scale is fixed at 0.6.
        configure((int) (interval * 1000), (int) (duration * 1000), 0, (int) ((duration - interval) * 1000), rotationFactor, 0.6f, endScale, layerOffset);
    }


    public void showNextLayer() {
        // Skips the tick when the cap is reached; a slot frees when an earlier layer's animation
        // ends and removes it.
        if (canAddLayer()) {
            ImageView layer = createLayer(colorEnabled);
            // Uses an Animator kept in the layer's tag if one is there, otherwise builds a new
            // set.
            Animator animator = (Animator) layer.getTag();
            if (null == animator) {
                animator = createAnimator(layer);
            }
            animator.start();
        }
    }


    public void setState(int state) {
        this.state = state;
    }


    private ImageView createLayer(boolean colorize) {
        ImageView layer = getNewLayer();
        // Rotation must be set before the animator is built, because buildAnimator() reads it as
        // the rotation start value.
        ViewCompat.setRotation(layer, getNextDegreeOffset());
        if (colorize) {
            layer.setColorFilter(getNextBokehColor(), PorterDuff.Mode.MULTIPLY);
        } else if (defaultColor != 0) {
            layer.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
        }
        // Index 0 puts the newest layer beneath the older ones.
        addView(layer, 0);
        return layer;
    }

    private ImageView getNewLayer() {
        ImageView layer = recycledLayers.poll();
        if (null == layer) {
            ++createdCount;
            // attachToRoot is false so the layer is not added here; createLayer() adds it at index
            // 0.
            layer = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.bokeh_layer, this, false);
        } else {
            // A reused layer still holds its last run's end values (alpha 0, rotated, tinted), so
            // they are reset before reuse.
            layer.setColorFilter(0);
            ViewCompat.setAlpha(layer, 1);
            ViewCompat.setRotation(layer, 0);
        }

        return layer;
    }

    private int getNextBokehColor() {
        int colors[];
        // A custom list set by setBokehColors() overrides the state palette.
        if (null != bokehColors) {
            colors = bokehColors;
        } else if (state == STYLE_CALM) {
            colors = PALETTE_CALM;
        } else if (state == STYLE_WARM) {
            colors = PALETTE_WARM;
        } else if (state == STYLE_COOL) {
            colors = PALETTE_COOL;
        } else {
            colors = PALETTE_WARM;
        }
        // Wraps to the start; this also covers a switch to a shorter palette, e.g. index 4 left
        // over from COOL becomes 0 on WARM.
        if (colorIndex >= colors.length) {
            colorIndex = 0;
        }
        int c = colors[colorIndex];
        ++colorIndex;
        return c;
    }

    // Returns the current rotation offset and advances it by one step
    private float getNextDegreeOffset() {
        float offset = degreeOffset;
        // Adds 45 on each call: 0, 45, ..., 315, then 360 wraps back to 0.
        degreeOffset += degreeStep;
        if (degreeOffset >= 360) {
            degreeOffset -= 360;
        }
        return offset;
    }

    private Animator createAnimator(final ImageView layer) {
        return buildAnimator(layer, endScale);
    }

    private Animator buildAnimator(final ImageView layer, float endScale) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layer, "scaleX", startScale, endScale).setDuration(duration);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layer, "scaleY", startScale, endScale).setDuration(duration);
        scaleX.setInterpolator(LINEAR_INTERPOLATOR);
        scaleY.setInterpolator(LINEAR_INTERPOLATOR);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(layer, "alpha", 0f, 1f).setDuration(fadeInDuration);
        fadeIn.setInterpolator(LINEAR_INTERPOLATOR);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(layer, "alpha", 1f, 0f).setDuration(fadeOutDuration);
        fadeOut.setInterpolator(LINEAR_INTERPOLATOR);
        float rotation = layer.getRotation();
        // Turns from the angle createLayer() set to that angle plus rotationAmount over the full
        // duration.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(layer, "rotation", rotation, rotation + rotationAmount).setDuration(duration);
        rotate.setInterpolator(LINEAR_INTERPOLATOR);
        animatorSet.playTogether(scaleX, scaleY, rotate, fadeIn);
        // Starts duration - fadeOutDuration ms after the set starts, so the fade ends together
        // with scale and rotation.
        animatorSet.play(fadeOut).after(duration - fadeOutDuration);
        animatorSet.setTarget(layer);

        // Returns the layer to the pool once the whole set ends, which frees a slot for
        // canAddLayer().
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                removeView(layer);
                recycledLayers.offer(layer);
            }
        });
        return animatorSet;
    }


    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    public void setBokehColors(int[] colors) {
        // Null or empty input is reported and ignored, so the previous colors stay in use.
        if (null == colors || colors.length == 0) {
            ErrorReporter.getInstance().report(
                    "LightView",
                    new IllegalArgumentException("invalid bokeh colors"));
            return;
        }
        this.bokehColors = colors;
    }

    public void setDefaultBokehColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    private boolean canAddLayer() {
        // Counts every child, so any other child view also takes up a slot.
        return getChildCount() < layerCount;
    }

}
