/*
 * Shows download progress in an untitled dialog that touches outside it cannot dismiss. Once its
 * views exist, it asks the hosting DownloadActivity to start the download. That work reports back
 * through setProgress and setProgressText, which post their updates to the UI thread. Back presses
 * alternate between a warning toast and a programmatic click on the close button.
 */
package com.learn.toppr.e;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.learn.toppr.DownloadActivity;
import com.learn.toppr.R;

public class DownloadDialogFragment extends DialogFragment {
    private TextView percentageText;
    private ProgressBar progressBar;
    private TextView progressText;
    public Button closeButton;

   /**
    * Counts back presses for the life of this fragment instance, and its parity picks the action:
    * presses one, two and three give toast, close click, toast.
    */
   private int backPressCount = 0;
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(this.getActivity(), this.getTheme()){
            @Override
            public void onBackPressed() {
                // The first back press only warns; the next one triggers the close button
                if (backPressCount %2 == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.on_back_press_message), Toast.LENGTH_LONG).show();
                } else {
                    closeButton.performClick();
                }
                backPressCount++;
            }
        };
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.download_dialog_layout, container, false);
        this.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        this.percentageText = (TextView)view.findViewById(R.id.percentage);
        this.progressText = (TextView)view.findViewById(R.id.textProgress);
        this.closeButton = (Button)view.findViewById(R.id.closeButton);
        this.progressText.setText("");
        this.percentageText.setText(this.getString(R.string.download_initial_percentage));
        // Requesting no title works here because DialogFragment sets the dialog's content view
        // after onCreateView returns, and window features must be requested before that.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The host must be a DownloadActivity or the cast below fails; starting the download only
        // now means the progress views are already bound when updates arrive.
        super.onViewCreated(view, savedInstanceState);
        ((DownloadActivity)this.getActivity()).startVideoDownload();
    }

    public void setProgress(final String percent) {
        // Updates that arrive before onCreateView has bound the views are dropped. The runnable is
        // posted to the UI thread because callers may be on a worker thread.
        if (DownloadDialogFragment.this.percentageText != null && DownloadDialogFragment.this.progressBar != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // percent must be a whole-number string: "42" sets the bar to 42 and shows
                    // "42" followed by the percentage suffix resource, while "42.5" throws
                    // NumberFormatException.
                    DownloadDialogFragment.this.progressBar.setProgress(Integer.parseInt(percent));
                    final String string = percent + DownloadDialogFragment.this.getString(R.string.download_percentage);
                    DownloadDialogFragment.this.percentageText.setText(string);
                }
            });}
    }

    public void setProgressText(final String completed, final String total) {
        if (DownloadDialogFragment.this.progressText != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the counts as given, so "3" and "10" become "3/10".
                    DownloadDialogFragment.this.progressText.setText(completed + "/" + total);
                }
            });
        }
    }
}
