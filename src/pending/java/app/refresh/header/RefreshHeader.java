/*
 * Declares the callbacks that a pull-to-refresh header receives from a refresh layout. These cover
 * initialisation with its height and maximum drag height, movement while dragging, release, the
 * start of the animation, and the finish with a success flag. It also supplies the header's view
 * and spinner style, takes theme colors, and reports whether it supports horizontal drag.
 */
package app.refresh.header;

import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public interface RefreshHeader extends RefreshComponent {

    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onInitialized(RefreshLayout layout, int height, int maxDragHeight);

    void onReleased(RefreshLayout layout, int height, int maxDragHeight);

    void onStartAnimator(RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * 定义此组件的样式
     */
    SpinnerStyle getSpinnerStyle();

    /**
     * 获取此组件的视图
     */
    View getView();

    void onMoving(float percent, int offset, int height);

    /**
     * 设置主题颜色
     */
    void setPrimaryColors(int... colors);

    boolean isSupportHorizontalDrag();
    void onHorizontalDrag(boolean rightDrag,float leftPercent,int oldOffset,int dragHeight,int headerHeight);
}
