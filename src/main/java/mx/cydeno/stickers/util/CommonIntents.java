package mx.cydeno.stickers.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CommonIntents {
    private CommonIntents() {
    }

    /**
     * A send intent for the file at the given Uri. The receiving app's activity is dropped from
     * this task when the user returns to it (the same flag is NEW_DOCUMENT from Lollipop on).
     */
    public static Intent makeShareFileIntentCompat(Context context, String title, String mimeType, Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }
}
