/*
 * Hosts the floating layout inflated from red_packet_float_view plus an ImageView, and turns a tap
 * on the floating layout into a reward dialog. A tap goes through only while the stored current
 * count is below total and no accepted tap came within 500 ms. It then hides the floating layout,
 * which stops its motion, and shows WdRedPacketDialog. A dialog button click resets the image,
 * shows the floating layout again so its motion restarts, and may notify the dismiss listener.
 */
package com.cytaria.step.quick.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytaria.step.quick.R;
import com.cytaria.step.quick.dialog.WdRedPacketDialog;
import com.cytaria.step.quick.ui.home.HomeFragment;
import com.cytaria.step.quick.util.MmkvUtil;
import com.blankj.utilcode.util.ToastUtils;

//浮动view
public class RedPacketFloatView extends FrameLayout {

    public Context context;
    /**
     * 序列帧的图片
     */
    public ImageView imageView;
    public RedPacketFloatLayout floatLayout;
    public long lastClickTime = 0;

    public void setOnDismissLisenter(HomeFragment.OnDismissLisenter dismissListener) {
        this.dismissListener = dismissListener;

    }

    public HomeFragment.OnDismissLisenter dismissListener;

    public WdRedPacketDialog wdRedPacketDialog;

    public RedPacketFloatView(Context context) {
        this(context, null);
    }

    public RedPacketFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);// 0 表示没有定义风格
    }

    public RedPacketFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RedPacketFloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView(context);
    }

    /**
     * Passing true makes this view non-clickable and clears its background so touches reach the
     * views behind it; false makes it catch touches over a semi-transparent black backdrop.
     */
    private void setBackgroundClickable(boolean clickable) {
        if (clickable) {
            setClickable(false);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setBackground(null);
        } else {
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setBackgroundColor(Color.parseColor("#99000000"));
        }
    }

    public class DialogClickListener implements DialogInterface.OnClickListener {
        public RedPacketFloatView view;

        public DialogClickListener(RedPacketFloatView view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            view.showAgain();
            if (dismissListener != null) {
                // The dismiss listener is told only when which is 2; every other click just brings
                // the floating layout back.
                if (which == 2) {
                    dismissListener.ondismiss();
                }

            }
        }
    }

    /**
     * 显示红包领取弹框
     */
    public void showRedPacketDialog() {
        // GONE cancels the floating animation before the dialog opens.
        floatLayout.setVisibility(View.GONE);
        resetView();
        DialogClickListener listener = new DialogClickListener(this);
        wdRedPacketDialog = new WdRedPacketDialog(context, 7, null, listener);
        wdRedPacketDialog.show();
    }

    /**
     * 防止重复点击
     */
    public boolean isClickTooFast() {
        // lastClickTime moves only on accepted taps, so the window runs from the last accepted
        // one: with a tap accepted at 1000 ms, one at 1300 is rejected and one at 1600 passes.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * 重置动画View
     */
    public void resetView() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        // The cast holds because addImageView gave the image FrameLayout parameters.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = 0;
        imageView.setLayoutParams(layoutParams);

        setBackgroundClickable(true);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.red_packet_float_view, this);
        //动画view
        addImageView();
        // The layout file must contain a RedPacketFloatLayout with id floatLayout, since the click
        // handler below is attached to it.
        floatLayout = findViewById(R.id.floatLayout);
        floatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts come from MMKV storage; when neither key is stored, both default to 0 and
                // taps are refused.
                int current = MmkvUtil.INSTANCE.getInt("current", 0);
                int total = MmkvUtil.INSTANCE.getInt("total", 0);
                if (current < total) {
                    onClicked();
                } else {
                    ToastUtils.showLong("今日红包已抢完，请明日再来");
                }
            }
        });
    }

    public void hide() {
        floatLayout.setVisibility(View.GONE);
    }

    //添加View动画
    public void addImageView() {
        // Added after inflation, so the image is the last child and draws above the inflated
        // content; FIT_START pins the drawable to the top-left.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
    }

    public void onClicked() {
        if (!isClickTooFast()) {
            showRedPacketDialog();
        }
    }


    /**
     * 重新 显示动画View
     */
    public void showAgain() {
        resetView();
        // Going VISIBLE triggers the layout's beginShow, which restarts its float from a random
        // spot.
        floatLayout.setVisibility(View.VISIBLE);
    }
}
