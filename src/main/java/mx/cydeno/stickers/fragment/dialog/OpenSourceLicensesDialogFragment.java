/*
 * Shows a titled dialog whose text is the Google Play services license notice followed by the
 * app's own raw license file, read off the main thread. onActivityCreated starts a loader, the
 * loader builds the text in loadInBackground and keeps it, and onLoadFinished puts it in the
 * TextView. Because the loader caches its result, a restart while it lives hands back the same
 * text instead of reading the resource again.
 */
package mx.cydeno.stickers.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.util.InputStreamUtils;

public class OpenSourceLicensesDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks<String> {

    private static final int LOADER_ID_OPEN_SOURCE_LICENSES = 1;

    private TextView mTxtLicenses;

    public static OpenSourceLicensesDialogFragment newInstance() {
        return new OpenSourceLicensesDialogFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_dialog_fragment, null, false);
        mTxtLicenses = (TextView) view.findViewById(R.id.content);
        // The title is set on the dialog itself, which already exists when onCreateView runs.
        getDialog().setTitle(R.string.open_source_licenses);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id, so after re-creation the cached text
        // is delivered instead of reading again.
        getLoaderManager().initLoader(LOADER_ID_OPEN_SOURCE_LICENSES, null, this);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new OpenSourceLicensesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String result) {
        // Can be called more than once, each time with the cached string.
        mTxtLicenses.setText(result);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
        // Do nothing
    }

    /**
     * Static, so it keeps no reference to the fragment. Its cache lives in
     * mOpenSourceLicensesText.
     */
    private static class OpenSourceLicensesLoader extends AsyncTaskLoader<String> {

        private String mOpenSourceLicensesText;

        public OpenSourceLicensesLoader(Context context) {
            super(context);
        }

        @Override
        public String loadInBackground() {
            // Runs on a worker thread and uses only the application context.
            Context context = getContext().getApplicationContext();
            String googlePlayLicenses = GooglePlayServicesUtil
                    .getOpenSourceSoftwareLicenseInfo(context);
            BufferedInputStream buffIn = null;
            String license = null;
            try {
                InputStream in = context.getResources().openRawResource(R.raw.license);
                buffIn = new BufferedInputStream(in);
                // The stream is closed in finally whether or not reading succeeded. A read failure
                // leaves license null.
                license = InputStreamUtils.toString(buffIn);
                
            } catch (IOException e) {
                // Do nothing
            } finally {
                if (buffIn != null) {
                    try {
                        buffIn.close();
                    } catch (IOException e) {
                        // Do nothing
                    }
                }
            }
            
            StringBuilder stringBuilder = new StringBuilder();
            // The Google Play text comes first, then a newline, then the app license.
            stringBuilder.append(googlePlayLicenses)
                .append("\n").append(license);
            return stringBuilder.toString();
        }
        
        @Override
        public void deliverResult(String data) {
            // The result is cached even when the loader is stopped, so the next onStartLoading can
            // hand it over without reloading.
            mOpenSourceLicensesText = data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            // Cached text is delivered at once; otherwise forceLoad starts loadInBackground.
            if (mOpenSourceLicensesText != null) {
                deliverResult(mOpenSourceLicensesText);
            } else {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Cancels any background load still running when loading stops.
            cancelLoad();
        }

        @Override
        public void onCanceled(String data) {
            super.onCanceled(data);
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();

            // Clearing the cache makes the next start read the resource again.
            if (mOpenSourceLicensesText != null) {
                mOpenSourceLicensesText = null;
            }
        }

    }

}
