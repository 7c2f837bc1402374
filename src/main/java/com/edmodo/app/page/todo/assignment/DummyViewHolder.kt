/*
 * Wraps a view in a RecyclerView holder that has no binding logic.
 */
package com.edmodo.app.page.todo.assignment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class DummyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
