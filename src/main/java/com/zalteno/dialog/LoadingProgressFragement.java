/*
 * Shows a loading panel with a message and a cancel button that starts hidden. When the panel is
 * cancelable, a java.util.Timer reveals the button 10 seconds after onCreateView or the latest
 * resetTimer call. The timer fires on its own thread, so the reveal is posted to the UI thread,
 * and the shared _timer field is only touched inside synchronized blocks on the fragment. onStop
 * cancels a pending timer. The message and the cancelable flag are saved to the instance-state
 * bundle and read back when the view is created.
 */
package com.zalteno.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading progress fragment
 */
public class LoadingProgressFragement extends Fragment {

    /** tag */
    public static final String TAG = LoadingProgressFragement.class.getSimpleName();

    /** backstack name */
    public static final String BackStackName = LoadingProgressFragement.class.getSimpleName();

    // message
    //
    private String _message = null;

    /** cancelable flag */
    private boolean _cancelable = true;

    /** callback */
    private Runnable _cancel_callback = null;

    /** timer */
    private Timer _timer = null;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Should dialog fragment retains it state.
        setRetainInstance(true);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get attributes
        if (savedInstanceState != null) {
            // A passed bundle overrides values set earlier through setMessage and setCancelable.
            _message = savedInstanceState.getString("message");
            _cancelable = savedInstanceState.getBoolean("cancelable");
        }

        // Parse views.
        View view;
        Resources resource = getActivity().getResources();
        int resource_id = resource.getIdentifier(
                "dialog_loading_progress"
                , "layout", getActivity().getPackageName());

        view = inflater.inflate(resource_id, container, false);

        // The empty frame listener consumes clicks so they do not reach the views behind the
        // panel.
        view.setOnClickListener(_frame_listener);

        resource_id = resource.getIdentifier(
                "message_label"
                , "id"
                , getActivity().getPackageName());

        TextView message_label = (TextView) view.findViewById(resource_id);
        if (message_label != null) {
            message_label.setText(_message);
        }

        resource_id = resource.getIdentifier(
                "cancel_button"
                , "id"
                , getActivity().getPackageName());

        View cancel_button = view.findViewById(resource_id);
        if (cancel_button != null) {
            // The button starts hidden, but its listener is attached now so it works once the
            // timer makes it visible.
            cancel_button.setVisibility(View.GONE);
            cancel_button.setOnClickListener(_cancel_listener);
        }

        // start timer that reveals the cancel button
        resetTimer();

        return view;
    }

    /**
     * OnStart
     */
    @Override
    public void onStart() {
        super.onStart();

        Resources resource = getActivity().getResources();
        int resource_id = resource.getIdentifier(
                "dialog_frame"
                , "id"
                , getActivity().getPackageName());

        // Fades the dialog frame from transparent to opaque each time the fragment starts.
        View dialog_frame = getView().findViewById(resource_id);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        dialog_frame.startAnimation(animation);
    }

    /**
     * On save instance state
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("message", _message);
        outState.putBoolean("cancelable", _cancelable);
    }

    /**
     * OnStop
     */
    @Override
    public void onStop() {

        super.onStop();

        // A stop before the 10 seconds are up leaves the button hidden until onCreateView or
        // resetTimer schedules a new timer.
        synchronized (this) {
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
        }
    }

    /**
     * Set message for loading progress
     *
     * @param aMessage
     */
    public void setMessage(String aMessage) {
        // The message is kept even without a view, so onCreateView shows it later; with a view
        // present the label changes at once.
        _message = aMessage;
        View view = getView();
        if (view != null) {
            Resources resource = getActivity().getResources();
            int resource_id = resource.getIdentifier(
                    "message_label"
                    , "id"
                    , getActivity().getPackageName());

            TextView message_label = (TextView) view.findViewById(resource_id);
            if (message_label != null) {
                message_label.setText(_message);
            }
        }
    }

    /**
     * Reset timer
     */

    public void resetTimer() {
        // Locking on the fragment keeps this from racing with CancelTask clearing the field; the
        // old timer is cancelled first, so at most one reveal is pending.
        synchronized (this) {
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }

            // When not cancelable, _timer stays null and the button is never revealed; e.g. a call
            // at 3 s into loading with _cancelable true reveals the button at 13 s.
            if (_cancelable) {
                _timer = new Timer();
                _timer.schedule(new CancelTask(), 10000);
            }
        }
    }

    /**
     * Cancel dialog
     */
    public void cancel() {
        // The callback runs before removal; this fragment is removed without popping the back
        // stack.
        if (_cancel_callback != null) {
            _cancel_callback.run();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Set if dialog is cancelable
     */
    public void setCancelable(boolean isCancelable) {
        // The new value is used on the next resetTimer or onCreateView; it neither cancels a
        // running timer nor hides a visible button.
        _cancelable = isCancelable;
    }

    /**
     * Set cancel callback function
     *
     * @param aCancelCallback
     */
    public void setCancelCallback(Runnable aCancelCallback) {
        _cancel_callback = aCancelCallback;
    }

    /**
     * Cancel listener
     */
    View.OnClickListener _cancel_listener = new View.OnClickListener() {
        public void onClick(final View view) {
            Callback.onClick_ENTER(view);
            cancel();
            Callback.onClick_EXIT(view);
        }
    };

    /**
     * Stop the pass through of the touch event.
     */
    View.OnClickListener _frame_listener = new View.OnClickListener() {
        public void onClick(final View vie) {
        }
    };

    /**
     * Cancel task by timer
     */
    class CancelTask extends TimerTask {
        /**
         * Captures the timer current at construction; resetTimer assigns the new Timer before
         * creating the task, so this is the timer that runs it.
         */
        private final Timer _owner = _timer;

        @Override
        public void run() {
            Log.i("LoadingProgress", "cancel");

            // If the fragment is detached when the delay ends, no reveal is posted.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again because the posted runnable runs later, when the activity
                        // or view may already be gone.
                        if (getActivity() == null || getView() == null) return;
                        Resources resource = getActivity().getResources();
                        int resource_id = resource.getIdentifier(
                                "cancel_button"
                                , "id"
                                , getActivity().getPackageName());

                        View cancel_button = getView().findViewById(resource_id);
                        if (cancel_button != null) {
                            cancel_button.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // clear the finished timer
            synchronized (LoadingProgressFragement.this) {
                // The one-shot timer's thread is stopped, and the field is cleared only if no
                // newer timer has replaced it since.
                _owner.cancel();
                if (_timer == _owner) {
                    _timer = null;
                }
            }
        }
    }
}
