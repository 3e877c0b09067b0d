package app.font.cache;

import android.animation.ValueAnimator;

public interface DataSourceHolder {
    /**
     * Takes a value together with its warringText.
     */
    void setValue(int value,String warringText);
    void setValueAnimator(ValueAnimator valueAnimator);
}
