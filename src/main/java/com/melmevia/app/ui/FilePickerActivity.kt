/*
 * Inflates its layout and then finishes at once, so the activity closes right after it is created,
 * without waiting for any input.
 */
package com.melmevia.app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melmevia.app.databinding.ActivityFilePickerBinding

class FilePickerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFilePickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        finish()
    }
}
