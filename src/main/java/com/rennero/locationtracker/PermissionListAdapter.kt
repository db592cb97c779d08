/*
 * Binds a list of PermissionList rows to a RecyclerView. It inflates inflate_permission_layout for
 * each new view holder and fills it with the row's message and a status icon.
 */
package com.rennero.locationtracker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class PermissionListAdapter(val items: ArrayList<PermissionList>, val context: Context) :
    RecyclerView.Adapter<PermissionViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        return PermissionViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.inflate_permission_layout, parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        holder.tvMessage.text = items[position].message
        // true shows ic_allow and false shows ic_deny. The item is read again on every bind, so
        // after a row's status changes, the adapter must be notified before the icon updates.
        holder.imgStatus.setImageDrawable(
            when (items[position].status){
                true->ContextCompat.getDrawable(context, R.drawable.ic_allow)
                false->ContextCompat.getDrawable(context, R.drawable.ic_deny)
            })
    }
}
