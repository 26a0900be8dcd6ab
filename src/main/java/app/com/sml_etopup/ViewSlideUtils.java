/*
 * Animates a view open to its natural height or shut to nothing by rewriting its layout height on
 * each animation frame. expand measures the view at its parent's width with unbounded height,
 * grows it from 0 and ends at WRAP_CONTENT; collapse shrinks it from its last measured height and
 * ends by setting it GONE. Both run at about one density-independent pixel per millisecond.
 */
package app.com.sml_etopup;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewSlideUtils
{
    public static void expand(final View v)
    {
        try
        {
            // The parent's exact width with an unspecified height gives the full content height
            // even while the view is collapsed; a view without a parent throws, the exception is
            // caught, and no animation starts.
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = v.getMeasuredHeight();

            // Set to 0 before the view becomes visible, so it does not appear at full height for a
            // frame.
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation()
            {
                @Override
                public boolean willChangeBounds()
                {
                    return true;
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    // The last frame switches to WRAP_CONTENT so later content changes can resize
                    // the view. Example: a 300 px target at interpolatedTime 0.5 gives 150 px.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }
            };

            // 1dp/ms
            a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }


    public static void collapse(final View v)
    {
        try
        {
            // Uses the height from the last measure pass, so a view that has never been measured
            // starts from 0.
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation()
            {
                @Override
                public boolean willChangeBounds()
                {
                    return true;
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    if (interpolatedTime == 1)
                    {
                        v.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Example: from 200 px at interpolatedTime 0.25 the height becomes 200 -
                        // 50 = 150 px; the final frame leaves the height as it was and only sets
                        // GONE.
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }

                }

            };

            // 1dp/ms
            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }
}
