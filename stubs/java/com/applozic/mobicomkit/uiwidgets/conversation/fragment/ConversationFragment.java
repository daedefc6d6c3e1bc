// Stand-in for the Applozic chat SDK (not served): the chat fragment; the app uses it only as a
// parameter type.
package com.applozic.mobicomkit.uiwidgets.conversation.fragment;

import android.support.v4.app.Fragment;

public class ConversationFragment extends Fragment {
}
