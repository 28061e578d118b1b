package app.com.weesurf.ut

import app.com.weesurf.R

import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The feed's footer: a spinner while loading, a retry text on failure, an end text.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId() = R.layout.view_load_more

    override fun getLoadingViewId() = R.id.load_more_loading_view

    override fun getLoadFailViewId() = R.id.load_more_load_fail_view

    override fun getLoadEndViewId() = R.id.load_more_load_end_view
}
