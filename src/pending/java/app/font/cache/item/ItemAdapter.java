/*
 * Supplies row views for a list of Item entries. The item's type picks a layout resource, the
 * layout id picks a holder, and the holder fills its views from the item. Type 1 gets the
 * data-source layout with a text-only holder. Every other type gets the default layout, whose
 * holder may load an image from the item's content and then sizes its container to the container's
 * own unconstrained measurement. Static helpers let the inner holders reach the adapter's context
 * and measuring methods.
 */
package app.font.cache.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.moor.imkf.R;

public class ItemAdapter extends MultiTypeAdapter<Item> {

    public Context context;

    public ItemAdapter(ItemBinder<Item> binder, Context context) {
        super(binder,context);
        this.context = context;
    }

    /**
     * The returned layout id also serves as the view type passed to onCreateViewHolder.
     */
    @Override
    public int getItemViewType(Item t) {
        switch (t.getType()) {
            case 1:
                return R.layout.data_source_item;
            default:
                return R.layout.item;
        }
    }

    /**
     * View types are layout ids, so any unrecognised id falls back to the text holder.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public BaseHolder<Item> onCreateViewHolder(View contentView, int viewType) {
        switch (viewType) {
            case R.layout.item:
                return new AppItemHolder(contentView);
            case R.layout.data_source_item:
                return new TextHolder(contentView);
            default:
        }

        return new TextHolder(contentView);
    }


    public class TextHolder extends BaseHolder<Item> {


        public TextView content;

        public TextHolder(View itemView) {
            super(itemView);
            ImageView image = itemView.findViewById(R.id.image);
            this.content = itemView.findViewById(R.id.content);
        }

        @Override
        public void bind(Item item) {
            // Only the title is shown; this holder does not display the content string.
            this.content.setText(item.getTitle());
        }

    }

    public class AppItemHolder extends BaseHolder<Item> {

        public TextView content;
        public ImageView image;
        public LinearLayout container;

        public AppItemHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            image = itemView.findViewById(R.id.image);
            container = itemView.findViewById(R.id.container);
        }

        @Override
        public void bind(Item item) {
            // The context must be an Activity, or this cast throws. Images load only for type 0,
            // and never into a destroyed Activity; otherwise the image a recycled holder showed is cleared.
            if (item.getType()==0 && !((Activity) contextOf(ItemAdapter.this)).isDestroyed()) {
                Glide.with(contextOf(ItemAdapter.this)).load(item.getContent()).into(image);
            } else {
                image.setImageDrawable(null);
            }
            content.setText(item.getTitle());

            // Measures the container with no size limits, so its width and height are what its
            // children ask for. Those sizes are then fixed as exact layout params.
            int targetHeight = measureItemHeight(ItemAdapter.this, container);
            int targetWidth = measureItemWidth(ItemAdapter.this, container);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(targetWidth,targetHeight);
            container.setLayoutParams(layoutParams);
        }

    }

    public static int measureItemHeight(ItemAdapter adapter,View targetView){
        return adapter.measureHeight(targetView);
    }

    public static int measureItemWidth(ItemAdapter adapter,View targetView){
        return adapter.measureWidth(targetView);
    }

    /**
     * Gives the inner holders the context that was passed at construction.
     */
    public static Context contextOf(ItemAdapter adapter) {
        return adapter.context;
    }

    /**
     * Runs a full measure pass on the view and returns its measured height. Calling it replaces
     * the view's current measured size.
     */
    public final int measureHeight(View targetView) {
        // UNSPECIFIED ignores the size argument, so the 0 here sets no limit.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        targetView.measure(w,h);
        return targetView.getMeasuredHeight();
    }
    public final int measureWidth(View targetView) {
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        targetView.measure(w,h);
        return targetView.getMeasuredWidth();
    }

}
