/*
 * Lists partner contact entries, each an icon and a title given as resource ids, and passes a
 * tapped entry to an optional listener. A separate decoration insets every item from the left by a
 * fixed margin.
 */
package io.mimi.ht

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.mimi.ht.model.PartnerContact

class PartnerContactRecyclerViewAdapter(
    private val items: List<PartnerContact.PartnerContactItem>,
    private val listener: OnContactListFragmentInteractionListener?
) : RecyclerView.Adapter<PartnerContactRecyclerViewAdapter.ViewHolder>() {

    interface OnContactListFragmentInteractionListener {
        fun onListFragmentInteraction(item: PartnerContact.PartnerContactItem?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.partner_contact_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconId)
        holder.title.setText(item.titleId)
        // A null listener makes taps do nothing. The item is captured at each bind, so a recycled
        // holder reports the item it shows now.
        holder.itemView.setOnClickListener { listener?.onListFragmentInteraction(item) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.contactIcon)
        val title: TextView = view.findViewById(R.id.contactTitle)
    }
}

class LeftMarginItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the left side is inset, by the margin in pixels as given.
        outRect.left = margin
    }
}
