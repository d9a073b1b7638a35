/*
 * Base for one kind of list item: a subclass supplies a layout id and a convert method that binds
 * an item to a BaseViewHolder. The default createViewHolder inflates that layout, and the click,
 * long-click, attach, detach and recycle hooks do nothing or return false until they are
 * overridden. Two integer id lists are created on first access and exposed through stableIds and
 * expandedIds.
 */
package ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseItemAdapter<T> {

    val stableIds: ArrayList<Int>
        get() = lazyStableIds

    val expandedIds: ArrayList<Int>
        get() = lazyExpandedIds

    /**
     * Lazy with NONE means there is no locking, so the first access to each list has to come from
     * a single thread.
     */
    val lazyStableIds: ArrayList<Int> by lazy(
        mode = LazyThreadSafetyMode.NONE, initializer = { ArrayList<Int>() }
    )

    val lazyExpandedIds: ArrayList<Int> by lazy(
        mode = LazyThreadSafetyMode.NONE, initializer = { ArrayList<Int>() }
    )

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(parent.getItemView(getLayoutId()))
    }

    abstract fun convert(helper: BaseViewHolder, item: T)

    /**
     * By default payloads are ignored, so partial updates change nothing unless a subclass
     * overrides this.
     */
    open fun convertPayloads(helper: BaseViewHolder, item: T, payloads: List<Any>) {}

    fun setContext(context: Context) {

    }

    open fun onItemClick(helper: BaseViewHolder, view: View, item: T, position: Int) {}

    /**
     * Returning false reports that the long click was not consumed.
     */
    open fun onItemLongClick(
        helper: BaseViewHolder, view: View, item: T, position: Int
    ): Boolean {
        return false
    }

    open fun onItemChildClick(helper: BaseViewHolder, view: View, item: T, position: Int) {}

    open fun onItemChildLongClick(
        helper: BaseViewHolder, view: View, item: T, position: Int
    ): Boolean {
        return false
    }

    open fun onViewAttachedToWindow(holder: BaseViewHolder) {}

    open fun onViewDetachedFromWindow(holder: BaseViewHolder) {}

    open fun onViewRecycled(viewHolder: BaseViewHolder, position: Int) {}
}
