package app.refresh.header;

import android.view.ViewGroup;

/**
 * Every setter returns a RefreshLayout, so calls can be chained.
 */
public interface RefreshLayout {

    /**
     * 自动刷新
     */
    RefreshLayout autoRefresh();

    /**
     * 自动加载
     */
    RefreshLayout autoLoadMore();

    ViewGroup getLayout();

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setHeaderMaxDragRate(float rate);

}
