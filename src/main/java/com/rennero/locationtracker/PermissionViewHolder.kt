/*
 * Holds the message text view and status image view of one permission row, so binding does not
 * repeat the lookups.
 */
package com.rennero.locationtracker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PermissionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvMessage: TextView = view.findViewById(R.id.txtMessage)
    val imgStatus: ImageView = view.findViewById(R.id.imgStatus)
}
