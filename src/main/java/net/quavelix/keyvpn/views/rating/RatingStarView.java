/*
 * Renders a row of tappable stars from a layout, colored by RatingTheme resource ids where set; -1
 * means the bundled drawable or color is used. On creation the stars spring in from zero scale.
 * After 1 s a pointer image starts looping toward the fifth star, and after 1.8 s all five stars
 * light up unless the user has rated. A tap, debounced to one per 300 ms, stops the pointer and
 * fills the stars up to the tapped one. A second later it reports onRate(rating) for 1 to 3 or
 * onDismiss() for 4 or 5 to the RatingListener.
 */
package net.quavelix.keyvpn.views.rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;

import java.util.List;

import net.quavelix.keyvpn.R;
import net.quavelix.keyvpn.utils.RatingTheme;

public class RatingStarView extends RelativeLayout{

    private Context context;
    private View rootView;
    private LayoutInflater inflater;
    private ViewGroup starContainer;
    /**
     * Pointer image that moves toward the fifth star until a star is tapped.
     */
    public ImageView clickPoint;
    /**
     * Time of the last accepted tap, used for the 300 ms debounce.
     */
    private long lastClickTime = 0;
    public RatingListener listener;
    /**
     * Set by the first accepted tap; it stops the delayed demo highlight.
     */
    public boolean rated = false;
    /**
     * Kept so the looping pointer can be cancelled on tap and on detach.
     */
    private ValueAnimator pointerAnimator;

    public interface RatingListener {
        void onRate(int rating);
        void onDismiss();
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, so the root's layout_ attributes are not applied; addView gives
        // it default params.
        rootView = inflater.inflate(R.layout.layout_rating, null, false);
        addView(rootView);
        setupViews();
        // Stars start empty and spring in from scale 0.
        resetStars();
    }

    private void setupViews() {
        // RatingTheme ids of -1 mean unset and fall back to the bundled resources.
        if (RatingTheme.getBackgroundRes() != -1) {
            rootView.setBackgroundResource(RatingTheme.getBackgroundRes());
        } else {
            rootView.setBackgroundResource(R.drawable.rating_bg);
        }

        starContainer = rootView.findViewById(R.id.layout_rating_stars);
        clickPoint = rootView.findViewById(R.id.rating_click_point);

        if (RatingTheme.getClickPointColorRes() != -1) {
            clickPoint.setColorFilter(getResources().getColor(RatingTheme.getClickPointColorRes()));
        }

        for (int i = 0; i < starContainer.getChildCount(); i++) {
            final ImageView star = (ImageView) starContainer.getChildAt(i);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each star's tag holds its rating as text and must parse as an integer.
                    onStarSelected(Integer.valueOf(star.getTag().toString()));
                }
            });
        }

        // Runs after 1 s; startPointerAnimation() reads the fifth star's position, which is only
        // known once layout has run.
        clickPoint.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPointerAnimation();
            }
        }, 1000);

        clickPoint.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Demo fill of all five stars, skipped once the user has rated; it does not set
                // rated itself.
                if (!rated) {
                    highlightStars(5);
                }
            }
        }, 1800);
    }

    // Ignores taps that follow the previous one within 300 ms
    public void onStarSelected(int rating) {
        long now = System.currentTimeMillis();
        // More than 300 ms must pass: taps at 0, 200 and 350 ms accept the first and the third.
        if (now - lastClickTime > 300) {
            lastClickTime = now;
            rated = true;
            clickPoint.setVisibility(View.INVISIBLE);
            if (pointerAnimator != null) {
                pointerAnimator.cancel();
            }
            highlightStars(rating);
            // High ratings go to onDismiss and lower ones to onRate; both fire 1 s later.
            if (rating == 4 || rating == 5) {
                notifyAutoDismiss();
            } else {
                notifyRating(rating);
            }
        }
    }

    /**
     * Fills the stars whose index is below untilPostion, e.g. 3 fills indices 0 to 2, then bounces
     * the filled ones.
     */
    public void highlightStars(int untilPostion) {
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            ImageView star = (ImageView) starContainer.getChildAt(i);
            if (i < untilPostion) {
                setStarHighlight(star);
            } else {
                setStarEmpty(star);
            }
        }
        animateStars(starContainer, untilPostion);
    }

    public void startPointerAnimation() {
        View fifthStar = rootView.findViewById(R.id.rating_iv_star_5);

        // Target sits a quarter of the star's size inside it, using integer division on the size:
        // a star at x 400 with width 82 gives 400 + 20 = 420.
        float pathEndX = fifthStar.getX() + fifthStar.getWidth() / 4;
        float pathEndY = fifthStar.getY() + fifthStar.getHeight() / 4;

        float pathStartX = clickPoint.getX();
        float pathStartY = clickPoint.getY();

        // Named translation, but the update listener applies the values through setX and setY, so
        // they are absolute positions; scale grows from 0 to 1 along the path.
        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translationX", pathStartX, pathEndX),
                PropertyValuesHolder.ofFloat("translationY", pathStartY, pathEndY),
                PropertyValuesHolder.ofFloat("scale", 0.0f, 1.0f)
        );
        pointerAnimator = animator;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float tx = (Float) animation.getAnimatedValue("translationX");
                float ty = (Float) animation.getAnimatedValue("translationY");
                float scale = (Float) animation.getAnimatedValue("scale");

                clickPoint.setX(tx);
                clickPoint.setY(ty);
                clickPoint.setScaleX(scale);
                clickPoint.setScaleY(scale);

            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The pointer stays hidden until the loop starts.
                clickPoint.setVisibility(View.VISIBLE);
            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(800);
        // Moves to the star and back, 800 ms each way, with no end until cancelled.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setTarget(clickPoint);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless pointer loop when the view leaves the window.
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
        }
    }

    private void resetStars() {
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            setStarEmpty((ImageView) starContainer.getChildAt(i));
        }
        animateStarsIntro(starContainer);
    }

    private void setStarEmpty(ImageView star) {
        if (RatingTheme.getEmptyStarColorRes() != -1) {
            star.setColorFilter(getResources().getColor(RatingTheme.getEmptyStarColorRes()));
        } else {
            star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_empty_color));
        }

        star.setImageResource(R.mipmap.ic_rating_star_empty);
    }

    public void setStarHighlight(ImageView star) {
        if (RatingTheme.getHighlightStarColorRes() != -1) {
            star.setColorFilter(getResources().getColor(RatingTheme.getHighlightStarColorRes()));
        } else {
            star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_highlight_color));
        }

        star.setImageResource(R.mipmap.ic_rating_star);
    }

    private void animateStars(ViewGroup stars, int filledStars) {
        // Tension and friction pairs for the chain's main and attached springs.
        SpringChain anim = SpringChain.create(70, 7, 70, 7);
        for (int i = 0; i < stars.getChildCount(); i++) {
            final ImageView star = (ImageView) stars.getChildAt(i);
            final int currentIndex = i;
            anim.addSpring(new SimpleSpringListener() {
                @Override
                public void onSpringActivate(Spring spring) {
                    // Only stars below filledStars bounce; the others keep their current scale.
                    if (currentIndex < filledStars) {
                        setStarHighlight(star);
                    }
                }

                @Override
                public void onSpringUpdate(Spring spring) {
                    if (currentIndex < filledStars) {
                        float value = (float) spring.getCurrentValue();
                        star.setScaleX(value);
                        star.setScaleY(value);
                    }

                }
            });

        }
        List<Spring> springs = anim.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            Spring spring = springs.get(i);
            // Every spring starts at scale 0; setting the first one's end value to 1 then drives
            // the chain, so the stars grow one after another.
            spring.setCurrentValue(0.0);
        }
        anim.setControlSpringIndex(0).getControlSpring().setEndValue(1.0);
    }

    private void animateStarsIntro(ViewGroup stars) {
        // Softer springs than the tap bounce, scaling every star in from 0 at creation.
        SpringChain anim = SpringChain.create(50, 6, 50, 6);
        for (int i = 0; i < stars.getChildCount(); i++) {
            final View star = stars.getChildAt(i);
            anim.addSpring(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    star.setScaleX(value);
                    star.setScaleY(value);
                }
            });
        }
        List<Spring> springs = anim.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            Spring spring = springs.get(i);
            spring.setCurrentValue(0.0);
        }
        anim.setControlSpringIndex(0).getControlSpring().setEndValue(1.0);
    }

    private void notifyRating(final int rating) {
        notifyListener(rating);
    }

    public void notifyListener(final int rating) {
        // Captures the listener at tap time; the delayed call goes to it and is skipped if the
        // field has been cleared during the 1 s wait.
        final RatingListener current = listener;
        if (current != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        current.onRate(rating);
                    }
                }
            }, 1000);

        }
    }

    private void notifyAutoDismiss() {

        // Reads listener when the 1 s delay ends, not at tap time.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onDismiss();
                }
            }
        }, 1000);
    }

}
