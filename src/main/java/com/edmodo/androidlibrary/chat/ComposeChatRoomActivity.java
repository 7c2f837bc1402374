package com.edmodo.androidlibrary.chat;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.SingleFragmentActivity;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.recipients.interfaces.SelectRecipientsListener;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment;

import java.util.List;

/**
 * An activity to allow the user to compose a new message to recipients.
 */
public class ComposeChatRoomActivity extends SingleFragmentActivity implements SelectRecipientsListener,
        ChatPreviewFragment.ChatPreviewFragmentListener,
        ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    @Override
    public List<Long> getRecipientIds() {
        // Both this and the method below cast the main fragment, which createMainContentFragment
        // always builds as a ComposeChatRoomFragment.
        return ((ComposeChatRoomFragment) getMainContentFragment()).getRecipientIds();
    }

    @Override
    public void onBottomSheetOptionSelected(BottomSheetOption option) {
        // The user has selected an option from the add more recipients bottom sheet. Notify the
        // ComposeChatRoomFragment.
        ((ComposeChatRoomFragment) getMainContentFragment()).onAddItemClick(option);
    }

    @Override
    public void onRecipientsChanged(List<BaseRecipient> recipients) {
        // Recipients are managed by the child ComposeChatRoomFragment.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createMainContentFragment() {
        return ComposeChatRoomFragment.newInstance();
    }
}
