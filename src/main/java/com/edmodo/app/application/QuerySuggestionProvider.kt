/*
 * Serves the search box's recent-query suggestions from the platform's recent-suggestions database
 * and decorates them. The init block binds the provider to AUTHORITY in query mode. query() copies
 * the base cursor into a MatrixCursor, puts a clear-history row first, and gives each saved query
 * its own icon.
 */
package com.edmodo.app.application

import android.app.SearchManager
import android.content.Context
import android.content.SearchRecentSuggestionsProvider
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

import com.edmodo.androidlibrary.R

class QuerySuggestionProvider : SearchRecentSuggestionsProvider() {

  init {
    setupSuggestions(AUTHORITY, MODE)
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                     selectionArgs: Array<String>?, sortOrder: String?): Cursor? {

    val context = context ?: return null

    val recentQueryIconUri = Uri.parse("android.resource://" + context.packageName + "/drawable/search_recent_query")
    val removeQueryUri = Uri.parse("android.resource://" + context.packageName + "/drawable/search_recent_query_remove")

    // use closes the base cursor once it has been copied. An empty result gives an empty
    // MatrixCursor, and only a null base cursor falls through to return null. Row values are
    // positional, so each array follows the base cursor's column order.
    super.query(uri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
      return MatrixCursor(cursor.columnNames).apply {
        if (cursor.moveToFirst()) {
          val idIndex = cursor.getColumnIndex(BaseColumns._ID)
          val formatIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT)
          val textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)
          val queryIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)

          if (idIndex >= 0) {
            // The clear row borrows the first query's id and uses CLEAR_RECENT_QUERY as its query
            // value.
            addRow(arrayOf(0, removeQueryUri, context.resources.getString(R.string.clear_search_query), CLEAR_RECENT_QUERY, cursor.getInt(idIndex)))
          }
          do {
            if (idIndex >= 0 && formatIndex >= 0 && textIndex >= 0 && queryIndex >= 0) {
              addRow(arrayOf(cursor.getInt(formatIndex), recentQueryIconUri, cursor.getString(textIndex), cursor.getString(queryIndex), cursor.getInt(idIndex)))
            }
          } while (cursor.moveToNext())
        }
      }
    }
    return null
  }

  companion object {
    const val CLEAR_RECENT_QUERY = ""
    const val MODE = DATABASE_MODE_QUERIES

    const val AUTHORITY = "com.edmodo.app.application.QuerySuggestionProvider"
  }
}
