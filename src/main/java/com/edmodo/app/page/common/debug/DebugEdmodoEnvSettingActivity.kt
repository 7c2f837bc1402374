/*
 * Debug screen that shows the environment fields of a DebugSettings object as editable rows and
 * writes them back on Save. loadData wraps each field in an EdmodoEnvSetting whose getter and
 * setter reach the activity's settings field. The view holder copies typed text into that row's
 * pending value. Save pushes pending values into the settings, makes that object
 * DebugSettings.INSTANCE and persists it. The options menu also lists stored settings, and picking
 * one rebuilds the rows from it.
 */
package com.edmodo.app.page.common.debug

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.DebugEdmodoEnvSettingActivityBinding
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.application.env.DebugSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.network.http.Guest

@Guest
class DebugEdmodoEnvSettingActivity : BaseActivity<DebugEdmodoEnvSettingActivityBinding>() {

    /**
     * The object the rows read from and write into; loadData replaces it, and Save installs it as
     * DebugSettings.INSTANCE.
     */
    private var settings: DebugSettings? = null
    /**
     * Recreated by every loadData; Save iterates its list, so onCreate must have set it before any
     * menu item is handled.
     */
    lateinit var adapter: EdmodoEnvViewAdapter

    override fun createBinding(): DebugEdmodoEnvSettingActivityBinding {
        return DebugEdmodoEnvSettingActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        title = "Edmodo Env Setting"

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Starts from the active instance, and that same object is edited in place until another
        // stored entry is loaded.
        loadData(DebugSettings.INSTANCE)
    }

    private fun loadData(settings: DebugSettings) {
        this.settings = settings
        val list: MutableList<EdmodoEnvSetting> = ArrayList()
        // Rows are built between clear() and read(). Hints are computed here, but the getters run
        // later, when a row is bound.
        DebugSettings.clear()
        // Each call passes the title, a hint from the current environment, and a getter and setter
        // for the same field; each lambda's settings parameter shadows the method's.
        add(list, "name", { it.name }, { it.name }, { settings, value -> settings.name = value })
        add(list, "serverPath", { it.serverPath }, { it.serverPath }, { settings, value -> settings.serverPath = value })
        add(list, "oneApiClientId", { it.oneApiClientId }, { it.oneApiClientId }, { settings, value -> settings.oneApiClientId = value })
        add(list, "oneApiClientSecret", { it.oneApiClientSecret }, { it.oneApiClientSecret }, { settings, value -> settings.oneApiClientSecret = value })
        add(list, "shortWebPath", { it.shortWebPath }, { it.shortWebPath }, { settings, value -> settings.shortWebPath = value })
        add(list, "webPath", { it.webPath }, { it.webPath }, { settings, value -> settings.webPath = value })
        add(list, "newWebPath", { it.newWebPath }, { it.newWebPath }, { settings, value -> settings.newWebPath = value })
        add(list, "waterboyServerPath", { it.waterboyServerPath }, { it.waterboyServerPath }, { settings, value -> settings.waterboyServerPath = value })
        add(list, "pipemanServerPath", { it.pipemanServerPath }, { it.pipemanServerPath }, { settings, value -> settings.pipemanServerPath = value })
        add(list, "fatbirdServerPath", { it.fatbirdServerPath }, { it.fatbirdServerPath }, { settings, value -> settings.fatbirdServerPath = value })
        add(list, "firebaseServerPath", { it.firebaseServerPath }, { it.firebaseServerPath }, { settings, value -> settings.firebaseServerPath = value })
        add(list, "goServerPath", { it.goServerPath }, { it.goServerPath }, { settings, value -> settings.goServerPath = value })
        add(list, "googleApiPath", { it.googleApiPath }, { it.googleApiPath }, { settings, value -> settings.googleApiPath = value })
        add(list, "officeApiPath", { it.officeApiPath }, { it.officeApiPath }, { settings, value -> settings.officeApiPath = value })
        add(list, "urlGroupInvitePrefix", { it.urlGroupInvitePrefix }, { it.urlGroupInvitePrefix }, { settings, value -> settings.urlGroupInvitePrefix = value })
        add(list, "platformDomain", { it.platformDomain }, { it.platformDomain }, { settings, value -> settings.platformDomain = value })
        add(list, "s3UploadBucket", { it.s3UploadBucket }, { it.s3UploadBucket }, { settings, value -> settings.s3UploadBucket = value })
        add(list, "s3UploadGroupImageBucket", { it.s3UploadGroupImageBucket }, { it.s3UploadGroupImageBucket }, { settings, value -> settings.s3UploadGroupImageBucket = value })
        add(list, "matomoSiteUrl", { it.matomoSiteUrl }, { it.matomoSiteUrl }, { settings, value -> settings.matomoSiteUrl = value })
        add(list, "matomoPageBaseUrl", { it.matomoPageBaseUrl }, { it.matomoPageBaseUrl }, { settings, value -> settings.matomoPageBaseUrl = value })
        DebugSettings.read()
        // A new adapter replaces the old one, so unsaved edits on previously shown rows are
        // dropped.
        adapter = EdmodoEnvViewAdapter(list)
        val recyclerView = binding.recyclerView
        recyclerView.adapter = adapter
    }

    // The hint comes from the current environment; getter and setter act on the loaded settings.
    private fun add(
        list: MutableList<EdmodoEnvSetting>,
        title: String,
        hint: (AppSettings.AllProperties) -> String,
        getter: (DebugSettings) -> String?,
        setter: (DebugSettings, String?) -> Unit
    ) {
        // The getter and setter read the activity's settings field when called, not when add runs,
        // so they act on whatever loadData last stored; while that field is null the row reads
        // null and saving does nothing.
        list.add(EdmodoEnvSetting(
            title,
            hint(AppSettings.current),
            { settings?.let { getter(it) } },
            { value -> settings?.let { setter(it, value) } }
        ))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // Save uses id -1 so it cannot collide with the stored-entry ids, which are list indexes
        // from 0 up to size minus one.
        menu?.add(
            Menu.NONE, SAVE_SINGLE_ENV, 2,
            "Save"
        )
        val settings = DebugSettings.readSettings()
        // Example: three stored settings give items with ids 0, 1 and 2, and an entry with a null
        // name is shown as "no name".
        for ((index, s) in settings.withIndex()) {
            menu?.add(
                Menu.NONE, index, 2,
                (s.name ?: "no name")
            )
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            (SAVE_SINGLE_ENV) -> {
                // Copies each row's pending edit into settings before it is installed; rows with
                // no pending value leave their field unchanged.
                for (setting in adapter.list) {
                    setting.saveValue()
                }
                DebugSettings.INSTANCE = settings
                DebugSettings.save()
                // A null or empty result means no path was reported, so the short toast is shown;
                // otherwise the path is included.
                val file = DebugSettings.writeSettingsToFile()
                if (file.isNullOrEmpty()) {
                    ToastUtil.showShort("Save successfully!")
                } else {
                    ToastUtil.showLong("Save successfully into \n$file!")
                }
                true
            }
            else -> {
                // The list is read again and the item id is used as its index, so the id must
                // still fall inside the list; other ids, such as the toolbar's back button, go to
                // super.
                val settings = DebugSettings.readSettings()
                if (item.itemId < 0 || settings.size <= item.itemId) {
                    super.onOptionsItemSelected(item)
                } else {
                    loadData(settings[item.itemId])
                    true
                }
            }
        }
    }

    companion object {
        /**
         * Negative so it stays outside the 0-based ids given to stored entries.
         */
        private const val SAVE_SINGLE_ENV = -1
    }

    class EdmodoEnvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.title)
        private val valueView: EditText = itemView.findViewById(R.id.value)
        /**
         * The row this holder currently shows; the text watcher writes into it.
         */
        private var setting: EdmodoEnvSetting? = null

        /**
         * this.setting is assigned before setText because setText fires onTextChanged, which
         * copies the shown text into the row's pending value. Binding alone therefore marks a row
         * as edited: a field whose getter returns null shows empty text, gets pending value "",
         * and is later saved as null.
         */
        fun setData(setting: EdmodoEnvSetting) {
            this.setting = setting
            nameView.text = setting.title
            valueView.setHint(setting.hint)
            valueView.setText(setting.value)
        }

        companion object {
            val LAYOUT_ID = R.layout.debug_edmodo_env_setting_view
        }

        init {
            valueView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Null text is stored as an empty string, which saveValue turns into null.
                    setting?.value = s?.toString() ?: ""
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }
    }

    class EdmodoEnvViewAdapter(val list: List<EdmodoEnvSetting>) :
        RecyclerView.Adapter<EdmodoEnvViewHolder>() {
        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EdmodoEnvViewHolder {
            return EdmodoEnvViewHolder(
                ViewUtil.inflateView(EdmodoEnvViewHolder.LAYOUT_ID, parent)
            )
        }

        override fun onBindViewHolder(holder: EdmodoEnvViewHolder, position: Int) {
            holder.setData(list[position])
        }

    }

    /**
     * One editable row. title and hint are fixed, and value returns the pending edit if there is
     * one, otherwise what the getter reads from the loaded settings.
     */
    class EdmodoEnvSetting(
        val title: String,
        val hint: String,
        private val valueGetter: () -> String?,
        private val saveValue: (value: String?) -> Unit,
    ) {

        /**
         * Pending edit; null means the row was never bound or typed into, and saveValue then
         * writes nothing.
         */
        private var _value: String? = null

        var value: String?
            get() = _value ?: valueGetter()
            set(value) {
                _value = value
            }

        fun saveValue() {
            val value = _value ?: return
            // A whitespace-only edit clears the field (saves null) instead of saving blank
            // text.
            if (value.isBlank()) {
                saveValue(null)
            } else {
                saveValue(value)
            }
        }
    }
}
