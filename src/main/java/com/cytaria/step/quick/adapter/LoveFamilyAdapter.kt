/*
 * Binds interaction entries (NewBarrageBean) into two row layouts. Item type 1 inflates
 * item_interact and fills its left-side views, and item type 2 inflates item_interact2 and fills
 * its right-side views. For each row, convert loads the avatar with Glide and sets the nickname.
 * It then switches on barrageValueType to choose which of the normal text layout, challenge text
 * layout, expression images and love image are shown, and fills the visible ones with text or with
 * an image loaded from expressionUrl. Clicks on item_interact_img reach the library's child-click
 * listener.
 */
package com.cytaria.step.quick.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.NewBarrageBean

class LoveFamilyAdapter :
    BaseMultiItemQuickAdapter<NewBarrageBean, BaseViewHolder>(null) {
    /**
     * BaseMultiItemQuickAdapter picks each row's layout from the item type of its bean, so the
     * itemViewType seen in convert is 1 for item_interact and 2 for item_interact2.
     */
    init {
        addChildClickViewIds(R.id.item_interact_img)
        addItemType(1, R.layout.item_interact)
        addItemType(2, R.layout.item_interact2)
    }

    public override fun convert(holder: BaseViewHolder, item: NewBarrageBean) {
        // The left and right layouts use different view ids, so each branch only touches ids
        // prefixed with its own side.
        when (holder.itemViewType) {
            1 -> {
                Glide.with(context).load(item.pic)
                    .into(holder.getView<ImageView>(R.id.item_interact_left_avatar))
                holder.setText(R.id.item_interact_left_name, item.nick)
                // Cases set visibility explicitly because a recycled row keeps whatever visibility
                // its previous bind left behind.
                when (item.barrageValueType) {
                    1 -> {
                        holder.getView<RelativeLayout>(R.id.item_interact_left_normal_text_layout).visibility =
                            View.GONE
                        holder.getView<ImageView>(R.id.item_interact_left_challenge_expression).visibility =
                            View.GONE
                        holder.getView<ImageView>(R.id.item_interact_left_love_img).visibility =
                            View.GONE
                        holder.getView<LinearLayout>(R.id.item_interact_left_challenge_text_layout).visibility =
                            View.VISIBLE
                        holder.getView<ImageView>(R.id.item_interact_left_challenge_select_expression).visibility =
                            View.GONE
                        // The {nick} placeholder is replaced by the sender's nickname, so "{nick}
                        // wins" with nick "Tom" shows "Tom wins". Both barrageValue and nick must
                        // be non-null here, or !! throws NullPointerException.
                        holder.setText(
                            R.id.item_interact_left_challenge_select_text,
                            item.barrageValue!!.replace("{nick}", item.nick!!)
                        )
                    }
                    // This case shows the challenge text together with its select-expression
                    // image. For the text, "Pick {x}" shows "Pick " and a value with no "{" shows
                    // whole. A null barrageValue makes ?.split yield null, and !! then throws.
                    2 -> {
                        holder.getView<RelativeLayout>(R.id.item_interact_left_normal_text_layout).visibility =
                            View.GONE
                        holder.getView<ImageView>(R.id.item_interact_left_challenge_expression).visibility =
                            View.GONE
                        holder.getView<ImageView>(R.id.item_interact_left_love_img).visibility =
                            View.GONE
                        holder.getView<LinearLayout>(R.id.item_interact_left_challenge_text_layout).visibility =
                            View.VISIBLE
                        holder.getView<ImageView>(R.id.item_interact_left_challenge_select_expression).visibility =
                            View.VISIBLE
                        // only the text before the first "{" is shown
                        holder.setText(
                            R.id.item_interact_left_challenge_select_text,
                            item.barrageValue?.split("{")!![0]
                        )
                        // Unlike case 1, the select-expression image here is made visible and
                        // filled from expressionUrl.
                        Glide.with(context).load(item.expressionUrl)
                            .into(holder.getView<ImageView>(R.id.item_interact_left_challenge_select_expression))
                    }
                    // This case shows only an expression: both text layouts and the love image are
                    // hidden, and the large challenge_expression image shows the picture from
                    // expressionUrl.
                    3 -> {
                        holder.getView<RelativeLayout>(R.id.item_interact_left_normal_text_layout).visibility =
                            View.GONE
                        holder.getView<ImageView>(R.id.item_interact_left_challenge_expression).visibility =
                            View.VISIBLE
                        holder.getView<ImageView>(R.id.item_interact_left_love_img).visibility =
                            View.GONE
                        holder.getView<LinearLayout>(R.id.item_interact_left_challenge_text_layout).visibility =
                            View.GONE
                        Glide.with(context).load(item.expressionUrl)
                            .into(holder.getView<ImageView>(R.id.item_interact_left_challenge_expression))
                    }
                    // This is a plain text entry: both challenge views are hidden first, before
                    // the isOpen check.
                    4 -> {
                        holder.getView<ImageView>(R.id.item_interact_left_challenge_expression).visibility =
                            View.GONE
                        holder.getView<LinearLayout>(R.id.item_interact_left_challenge_text_layout).visibility =
                            View.GONE
                        // isOpen only decides whether the love image appears; the normal text
                        // layout is made visible in both branches.
                        if (item.isOpen) {
                            holder.getView<ImageView>(R.id.item_interact_left_love_img).visibility =
                                View.VISIBLE
                            holder.getView<RelativeLayout>(R.id.item_interact_left_normal_text_layout).visibility =
                                View.VISIBLE
                        } else {
                            holder.getView<ImageView>(R.id.item_interact_left_love_img).visibility =
                                View.GONE
                            holder.getView<RelativeLayout>(R.id.item_interact_left_normal_text_layout).visibility =
                                View.VISIBLE
                        }
                    }
                }
            }
            2 -> {
                Glide.with(context).load(item.pic)
                    .into(holder.getView<ImageView>(R.id.item_interact_right_avatar))
                holder.setText(R.id.item_interact_right_name, item.nick)
                // The right-side layout handles only types 2 and 3; any other value changes
                // nothing here beyond the avatar and name.
                when (item.barrageValueType) {
                    2 -> {
                        holder.getView<ImageView>(R.id.item_interact_right_challenge_expression).visibility =
                            View.GONE
                        holder.getView<LinearLayout>(R.id.item_interact_right_challenge_text_layout).visibility =
                            View.VISIBLE
                        // As on the left, only the text before the first "{" is kept, and a null
                        // barrageValue makes !! throw.
                        holder.setText(
                            R.id.item_interact_right_challenge_select_text,
                            item.barrageValue?.split("{")!![0]
                        )
                        Glide.with(context).load(item.expressionUrl)
                            .into(holder.getView<ImageView>(R.id.item_interact_right_challenge_select_expression))
                    }
                    // This case shows only an expression: the text layout is hidden and the
                    // picture from expressionUrl goes into the large expression image.
                    3 -> {
                        holder.getView<ImageView>(R.id.item_interact_right_challenge_expression).visibility =
                            View.VISIBLE
                        holder.getView<LinearLayout>(R.id.item_interact_right_challenge_text_layout).visibility =
                            View.GONE
                        Glide.with(context).load(item.expressionUrl)
                            .into(holder.getView<ImageView>(R.id.item_interact_right_challenge_expression))
                    }
                }
            }
        }
    }

}
