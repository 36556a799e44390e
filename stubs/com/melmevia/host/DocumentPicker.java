// Stand-in (stubs/, see README): the system's OpenDocument and OpenDocumentTree pickers.
package com.melmevia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.melmevia.app.R;

import java.io.File;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Stand-in for the phone's document pickers: taps the home screen's "+", chooses "select file" or
 * "select folder" in its menu, and answers the picker that the app starts with the
 * LocalDocumentsProvider URI of what a user would pick.
 */
public final class DocumentPicker {
    private DocumentPicker() {}

    /** Returns the intent that started the picker. */
    public static Intent pickFile(Activity activity, File file) {
        return pick(activity, 0, LocalDocumentsProvider.documentUri(file));
    }

    /** Returns the intent that started the picker. */
    public static Intent pickFolder(Activity activity, File folder) {
        return pick(activity, 1, LocalDocumentsProvider.treeUri(folder));
    }

    private static Intent pick(Activity activity, int menuIndex, Uri picked) {
        activity.findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView();
        menu.performItemClick(null, menuIndex, menu.getAdapter().getItemId(menuIndex));
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        return started.intent;
    }
}
