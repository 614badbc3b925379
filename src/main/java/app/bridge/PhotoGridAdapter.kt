/*
 * Serves the activity's item list to a grid, building each cell as a FrameLayout whose child 0 is
 * an ImageView and child 1 is a circular badge TextView. getView reuses recycled cells and fixes
 * the cell height to a computed column width. It queues a DispatchTask on the activity's executor
 * only when the cell's ImageView is not already tagged with the cell's Uri. The badge and the
 * content description are rebuilt on every bind from the item's position in the activity's
 * selectedUris list.
 */
package app.bridge

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.v20262972.uch.OrderedPhotoPickerActivity

class PhotoGridAdapter(val activity: OrderedPhotoPickerActivity) : BaseAdapter() {

    override fun getCount(): Int = activity.items.size

    override fun getItem(position: Int): Any = activity.items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The screen width minus 6dp is split into three columns; e.g. 1080px wide with dpToPx(6)
        // = 18 gives (1080 - 18) / 3 = 354px.
        val columnWidth: Int = (activity.getResources().getDisplayMetrics().widthPixels - activity.dpToPx(6)) / DEFAULT_COLUMN_COUNT

        // A recycled view is reused only if it is a FrameLayout; the code below reads children by
        // index, so the image must be added before the badge.
        var container: FrameLayout? = convertView as? FrameLayout
        if (container == null) {
            container = FrameLayout(activity)

            val image = ImageView(container.getContext())
            image.setScaleType(ImageView.ScaleType.CENTER_CROP)
            container.addView(image, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            val badge = TextView(container.getContext())
            badge.setGravity(Gravity.CENTER)
            badge.setTextSize(14f)
            badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            badge.setTextColor(Color.WHITE)
            val badgeParams = FrameLayout.LayoutParams(activity.dpToPx(32), activity.dpToPx(32), Gravity.END or Gravity.TOP)
            badgeParams.setMargins(activity.dpToPx(6), activity.dpToPx(6), activity.dpToPx(6), activity.dpToPx(6))
            container.addView(badge, badgeParams)
        }

        // Set on every bind, so a reused cell always gets a height equal to the current column
        // width.
        container.setLayoutParams(AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnWidth))

        val uri = activity.items[position] as Uri
        val image = container.getChildAt(0) as ImageView
        // The tag records which Uri the ImageView is showing, so a rebind of the same item skips a
        // reload; a new Uri clears the old bitmap and shows a light grey fill until the task runs.
        if (image.getTag() != uri) {
            image.setTag(uri)
            image.setImageDrawable(null)
            image.setBackgroundColor(Color.rgb(238, 241, 245))
            activity.executor.execute(
                DispatchTask(activity, uri, columnWidth, image, 0))
        }

        // indexOf returns -1 for an unselected Uri, so this is 0 when unselected and otherwise the
        // 1-based pick order; e.g. the third selected Uri gives 3.
        val selectedIndex: Int = activity.selectedUris.indexOf(uri) + 1
        val badge = container.getChildAt(1) as TextView
        badge.setText(if (selectedIndex > 0) selectedIndex.toString() else "")

        // Selected items get the accent fill and unselected ones a translucent black fill, both
        // with a white 2dp ring.
        val badgeBackground = GradientDrawable()
        badgeBackground.setShape(GradientDrawable.OVAL)
        badgeBackground.setColor(if (selectedIndex > 0) activity.accentColor else 0x44000000)
        badgeBackground.setStroke(activity.dpToPx(2), Color.WHITE)
        badge.setBackground(badgeBackground)

        // The description combines the 1-based grid position with the selection state and pick
        // order.
        container.setContentDescription(
            "\u76f8\u518c\u56fe\u7247 " + (position + 1)
                + (if (selectedIndex > 0) "\uff0c\u5df2\u9009\u7b2c $selectedIndex \u5f20" else "\uff0c\u672a\u9009")
        )
        return container
    }

    companion object {
        private const val DEFAULT_COLUMN_COUNT: Int = 3
    }
}
