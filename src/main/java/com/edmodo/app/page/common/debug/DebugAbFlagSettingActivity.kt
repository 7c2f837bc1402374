/*
 * Lets a user edit a list of A/B flag name/value pairs kept as JSON under the "ab_flag_test" key
 * in the default shared preferences. onCreate parses that JSON into a mutable list owned by
 * AbFlagViewAdapter. Each row holder edits the same AbFlagSetting objects in place through text
 * watchers and bottom-sheet pickers. Picker results come back to the activity in
 * onBottomSheetOptionSelected, which decodes the row and field from the option id. The menu adds
 * rows or writes the whole list back to preferences and closes the screen; nothing is stored
 * before Save.
 */
package com.edmodo.app.page.common.debug

import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.DebugAbFlagSettingActivityBinding
import com.edmodo.androidlibrary.databinding.DebugAbFlagSettingViewBinding
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.util.JsonUtil
import com.edmodo.network.http.Guest
import com.fasterxml.jackson.core.type.TypeReference
import java.util.Locale

@Guest
class DebugAbFlagSettingActivity :
    BaseActivity<DebugAbFlagSettingActivityBinding>(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    override fun createBinding(): DebugAbFlagSettingActivityBinding {
        return DebugAbFlagSettingActivityBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in onCreate; the menu handlers and onBottomSheetOptionSelected read it, so they
     * depend on onCreate having run first.
     */
    lateinit var adapter: AbFlagViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
        setTitle("A/B Flag")

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        val abTestStr = PreferenceManager.getDefaultSharedPreferences(this).getString("ab_flag_test", null)
        // A missing preference gives an empty list, and toMutableList below gives the adapter a
        // list it can add to and remove from.
        val list = abTestStr?.let { JsonUtil.fromJson<List<AbFlagSetting>>(it, object : TypeReference<List<AbFlagSetting>>() {}) } ?: listOf()
        adapter = AbFlagViewAdapter(list.toMutableList())
        binding.recyclerView.adapter = adapter
    }

    /**
     * These defaults fill rows added from the menu. As a data class, it compares by field values,
     * which list.remove relies on.
     */
    data class AbFlagSetting(var name: String = "", var value: String = "enabled")

    class AbFlagViewHolder(override val binding: DebugAbFlagSettingViewBinding, listener: OnItemRemoveListener) : BaseViewHolder(binding) {
        companion object {
            /**
             * Keeps TestKey members whose names are only uppercase letters, digits or underscores,
             * calls each with no arguments to get its value as text, and sorts case-insensitively;
             * the companion computes this once for all holders.
             */
            val names = ABTestUtils.TestKey::class.members.filter { it.name.matches(Regex("[A-Z0-9_]+")) }.map { it.call().toString() }.sortedBy { it.toLowerCase(Locale.ENGLISH) }
            val values = listOf("enabled", *ABTestUtils.TestState.disabledStatus)
        }

        /**
         * Stays null until setData runs, so until then the watchers change nothing and delete
         * passes null.
         */
        private var abFlagSetting: AbFlagSetting? = null

        init {
            binding.titleName.setOnClickListener {
                ListSelectionBottomSheetFragment.newInstance("Select Name", ArrayList(names.map {
                    // Even ids mark a name pick, e.g. row 3 gives id 6; the badge marks the row's
                    // current name.
                    BottomSheetOption(id = adapterPosition * 2, text = it, showHighlightBadge = (it == abFlagSetting?.name))
                })).showOnResume((itemView.context as FragmentActivity))
            }
            binding.flagName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Writes straight into the object held in the adapter's list, so a typed edit
                    // is already in the data Save serializes.
                    abFlagSetting?.name = s?.toString() ?: ""
                }

            })
            binding.titleValue.setOnClickListener {
                ListSelectionBottomSheetFragment.newInstance("Select Value", ArrayList(values.map {
                    // Odd ids mark a value pick, e.g. row 3 gives id 7.
                    BottomSheetOption(id = adapterPosition * 2 + 1, text = it, showHighlightBadge = (it == abFlagSetting?.value))
                })).showOnResume((itemView.context as FragmentActivity))
            }
            binding.flagValue.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    abFlagSetting?.value = s?.toString() ?: ""
                }

            })
            binding.actionDelete.setOnClickListener {
                // Removes the first list element equal by value to this row's setting.
                listener.onItemRemove(abFlagSetting)
            }
        }

        interface OnItemRemoveListener {
            fun onItemRemove(abFlagSetting: AbFlagSetting?)
        }

        fun setData(abFlagSetting: AbFlagSetting) {
            // Must come before setText, because setText fires the watchers, which write into
            // whatever object is bound at that moment.
            this.abFlagSetting = abFlagSetting
            binding.flagName.setText(abFlagSetting.name)
            binding.flagValue.setText(abFlagSetting.value)
        }
    }

    class AbFlagViewAdapter(val list: MutableList<AbFlagSetting>) : RecyclerView.Adapter<AbFlagViewHolder>(),
        AbFlagViewHolder.OnItemRemoveListener {
        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbFlagViewHolder {
            // Calls the binding's static inflate(LayoutInflater, ViewGroup, boolean) through
            // reflection, with attachToParent false.
            return AbFlagViewHolder(DebugAbFlagSettingViewBinding::class.java.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null,
                    LayoutInflater.from(parent.context), parent, false) as DebugAbFlagSettingViewBinding,
                this)
        }

        override fun onBindViewHolder(holder: AbFlagViewHolder, position: Int) {
            holder.setData(list[position])
        }

        override fun onItemRemove(abFlagSetting: AbFlagSetting?) {
            list.remove(abFlagSetting)
            // Rebinds every row, so the positions later encoded into option ids match the list
            // again.
            notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.debug_ab_flag_setting_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuAdd -> {
                // Adds a row with an empty name and "enabled".
                adapter.list.add(AbFlagSetting())
                adapter.notifyDataSetChanged()
                true
            }
            R.id.mnuSave -> {
                // Serializes the live list, including edits not yet shown elsewhere, then finish
                // closes the screen.
                val str = JsonUtil.toJson(adapter.list)
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ab_flag_test", str).apply()
                ToastUtil.showShort("Save successfully!")
                finish()
                true
            }
            else -> {
                // Other items, such as the back button, go to the base handling.
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Option id encodes the row: position * 2 for the name, position * 2 + 1 for the value
        val position = option.id / 2
        // Example: id 7 gives position 3 and type 1, so row 3's value is set. getOrNull ignores an
        // id whose row is gone.
        val type = option.id % 2
        if (type == 0) {
            adapter.list.getOrNull(position)?.let {
                it.name = option.text.toString()
            }
        } else if (type == 1) {
            adapter.list.getOrNull(position)?.let {
                it.value = option.text.toString()
            }
        }
        // Rebinds so the row's text field shows the picked text.
        adapter.notifyDataSetChanged()
    }
}
