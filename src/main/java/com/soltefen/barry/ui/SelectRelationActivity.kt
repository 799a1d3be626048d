/*
 * Shows the baby passed in through the intent extras ("avatar_url", "baby_name", "baby_age") and
 * asks how the user is related to it. The choice comes from a spinner, or from a free-text field
 * when the last spinner entry is picked. On OK the chosen key, or the typed text, is returned to
 * the caller as the "relation" result extra. If nothing usable was chosen, a toast is shown and
 * the screen stays open.
 */
package com.soltefen.barry.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.content.Intent

import com.facebook.drawee.view.SimpleDraweeView
import com.soltefen.barry.R
import com.soltefen.barry.extension.setImageURL

class SelectRelationActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Key chosen from R.array.relation_key. It is null while the custom entry is selected, and the
     * OK handler then fills it from the text field.
     */
    private var relation: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_relation)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        // SRC_ATOP keeps the shape of the clear icon but paints it green.
        val exitSign = ContextCompat.getDrawable(this, R.drawable.abc_ic_clear_mtrl_alpha)
        exitSign.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP)

        toolbar.navigationIcon = exitSign
        toolbar.setTitle(R.string.add_baby)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))
        toolbar.setNavigationOnClickListener { onBackPressed() }

        (findViewById(R.id.baby_avatar) as SimpleDraweeView).setImageURL(intent.getStringExtra("avatar_url"))
        (findViewById(R.id.baby_name) as TextView).text = intent.getStringExtra("baby_name")
        (findViewById(R.id.baby_age) as TextView).text = intent.getStringExtra("baby_age")

        val adapter = ArrayAdapter.createFromResource(this, R.array.relation, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        (findViewById(R.id.spinner) as Spinner).adapter = adapter
        (findViewById(R.id.spinner) as Spinner).onItemSelectedListener = this

        (findViewById(R.id.ok) as TextView).setOnClickListener {
            // An empty relation means the custom entry is selected, so the typed text is used
            // instead.
            if (relation.isNullOrEmpty()) {
                relation = (findViewById(R.id.custom_relation) as EditText).text.toString()
            }
            // Blank also rejects typed text that is only spaces.
            if (relation.isNullOrBlank()) {
                showToast(R.string.please_select_relation)
            } else {
                val intent = Intent()
                intent.putExtra("relation", relation)

                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * R.array.relation_key must line up by position with R.array.relation. For example, with five
     * entries, position 2 returns key [2] and position 4 shows the custom field.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The last entry lets the user type a custom relation
        if (position == parent.adapter.count - 1) {
            (findViewById(R.id.custom_relation) as EditText).visibility = View.VISIBLE
            findViewById<View>(R.id.divider).visibility = View.VISIBLE
            relation = null
        } else {
            (findViewById(R.id.custom_relation) as EditText).visibility = View.GONE
            findViewById<View>(R.id.divider).visibility = View.GONE
            relation = resources.getStringArray(R.array.relation_key)[position]
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
