/*
 * Shows one Edmoji as a menu item, with its large image and its code as text.
 */
package com.edmodo.androidlibrary.chat.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.app.model.datastructure.chat.Edmoji;

public class EdmojiMenuItemViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = R.layout.edmoji_menu_item;

    private final ImageView mEdmojiImageview;
    private final TextView mEdmojiTextView;

    public EdmojiMenuItemViewHolder(View view) {
        super(view);

        mEdmojiImageview = (ImageView) view.findViewById(R.id.imageviewEdmoji);
        mEdmojiTextView = (TextView) view.findViewById(R.id.textviewEdmojiCode);
    }

    public void setEdmoji(Edmoji edmoji) {
        // Both views are replaced on each call, so a reused holder shows nothing from its previous
        // Edmoji.
        mEdmojiImageview.setImageResource(edmoji.getLargeResId());
        mEdmojiTextView.setText(edmoji.getEdmojiCode());
    }
}
