/*
 * Collects a folder name and returns it; no folder is created here. The create button follows the
 * text field: it starts disabled, each edit turns it on or off, and a click sets the result and
 * closes the screen.
 */
package com.edmodo.app.page.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.doAfterTextChanged
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.CreateFolderActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity

/**
 * Asks for the name of a new folder and returns it under "folder_name" with RESULT_OK; the
 * caller creates the folder. A blank name cannot be confirmed.
 */
class CreateFolderActivity : BaseActivity<CreateFolderActivityBinding>() {

    override fun createBinding(): CreateFolderActivityBinding = CreateFolderActivityBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.create_folder)
        // doAfterTextChanged fires only on edits, so the button has to be disabled here for the
        // empty field at start.
        binding.buttonCreate.isEnabled = false
        // isNullOrBlank counts whitespace-only text as blank, so "   " keeps the button off.
        binding.editTextFolderName.doAfterTextChanged { binding.buttonCreate.isEnabled = !it.isNullOrBlank() }
        binding.buttonCreate.setOnClickListener {
            // The name is trimmed before it is returned, so "  Math " comes back as "Math". It
            // cannot be empty, because the button is enabled only for text with a non-blank
            // character.
            setResult(Activity.RESULT_OK, Intent().putExtra("folder_name", binding.editTextFolderName.text.toString().trim()))
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(): Intent = Intent(Edmodo.getInstance(), CreateFolderActivity::class.java)
    }
}
