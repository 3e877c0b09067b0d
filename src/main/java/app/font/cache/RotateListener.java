package app.font.cache;

import android.animation.ValueAnimator;

public interface RotateListener {
    /**
     * The wheel stopped on the slot at index; text is a note that goes with it.
     */
    void onRotateEnd(int index,String text);
    void onRotateUpdate(ValueAnimator valueAnimator);
}
