/*
 * Wraps a spot or publication id as a multi-type list row.
 */
package app.com.weesurf.adapters

import app.com.weesurf.network.model.Spot

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SpotListItem(
        var type : SpotListType,
        var spot : Spot? = null ,
        var pubId : String? = null): MultiItemEntity {

    var mType :Int

    init {
        // The view type is taken once here; later changes to type do not update it.
        this.mType = type.ordinal
    }

    override fun getItemType(): Int = mType
}
