/*
 * Shows a screen that guides the user to turn on location access, choosing its images, label and
 * styling by the skew code stored in PreferenceService. onCreate inflates the layout, reads the
 * code once and swaps in the matching resources. It then wires the bottom button to open the
 * system application settings, and the back arrow calls onBackPressed.
 */
package com.rennero.locationtracker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_SETTINGS
import android.widget.Button
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.TextView
import androidx.core.content.ContextCompat

class PermissionEnableActivity : Activity() {
    lateinit var preferenceService: PreferenceService
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, or every lookup returns null and
        // the calls on it throw.
        setContentView(R.layout.permission_ebnable_screen)
        preferenceService = PreferenceService(this)

        findViewById<ImageView>(R.id.backPressed).setOnClickListener { onBackPressed() }
        // Code 520 changes the back icon, button color, label and images; 538 changes only the
        // label and images; any other value gets the default label and the screen2/screen3
        // drawables.
        when (val skewCode: String = preferenceService.skewCode) {
            "520" -> {
                findViewById<ImageView>(R.id.backPressed).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sell_quick_arrow))
                // FIT_XY stretches each image to fill the view's bounds, ignoring the image's
                // aspect ratio.
                findViewById<ImageView>(R.id.screen2).maxWidth = 200
                findViewById<ImageView>(R.id.screen2).maxHeight = 200
                findViewById<ImageView>(R.id.screen3).maxWidth = 200
                findViewById<ImageView>(R.id.screen3).maxHeight = 200
                findViewById<ImageView>(R.id.screen2).scaleType = ScaleType.FIT_XY
                findViewById<ImageView>(R.id.screen3).scaleType = ScaleType.FIT_XY
                findViewById<TextView>(R.id.settings).text = getString(R.string.setting_sellquick)
                findViewById<Button>(R.id.bottomLayouts).setBackgroundColor(ContextCompat.getColor(this, R.color.sellQuickColor))
                findViewById<ImageView>(R.id.screen2).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gobillscreen2))
                findViewById<ImageView>(R.id.screen3).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gobill))
            }
            "538" -> {
                findViewById<TextView>(R.id.settings).text = getString(R.string.setting_godeliver)
                findViewById<ImageView>(R.id.screen2).maxWidth = 200
                findViewById<ImageView>(R.id.screen2).maxHeight = 200
                findViewById<ImageView>(R.id.screen3).maxWidth = 200
                findViewById<ImageView>(R.id.screen3).maxHeight = 200
                findViewById<ImageView>(R.id.screen2).scaleType = ScaleType.FIT_XY
                findViewById<ImageView>(R.id.screen3).scaleType = ScaleType.FIT_XY
                findViewById<ImageView>(R.id.screen2).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.godeliverscreen2))
                findViewById<ImageView>(R.id.screen3).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.godelivers))
            }
            else -> {
                findViewById<TextView>(R.id.settings).text = getString(R.string.setting_strings)
                findViewById<ImageView>(R.id.screen2).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.screen2))
                findViewById<ImageView>(R.id.screen3).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.screen3))
            }
        }
        findViewById<Button>(R.id.bottomLayouts).setOnClickListener {
            // This opens the system list of application settings rather than one app's detail
            // page.
            val intent = Intent(ACTION_APPLICATION_SETTINGS)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                toast("Navigate to Device Settings and enable Location feature.")
            }
        }
    }
}
