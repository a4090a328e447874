/*
 * Shows an alert as a plain Fragment: an icon, a message and up to two buttons, each button shown
 * only when its title is non-null. All content and callbacks come through the constructor.
 * onCreateView inflates a layout looked up by name, and onStart fades the frame in. The cancel
 * button calls cancel(), which runs the cancel callback, then the dismiss callback, then removes
 * the fragment and pops the back stack. The done button calls done(), which removes the fragment
 * first and then runs the dismiss and done callbacks. The instance is retained across
 * configuration changes, so the constructor-supplied fields are kept.
 */
package com.zalteno.dialog;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syletix.apm.common.android.adk.Callback;

import java.util.UUID;

/**
 * Alert dialog
 *
 */
@SuppressLint("ValidFragment")
public class AlertDialogFragment extends Fragment {

    /** dialog id */
    String _dialog_id = null;

    /** resource image id */
    int _image_resource_id = 0;

    /** message */
    String _message = null;

    /** cancel string */
    String _cancel_title;

    /** done title */
    String _done_title;

    /** tag */
    public static final String TAG = "AlertDialog";

    /** backstack name */
    public static final String BackStackName = "AlertDialog";

    /** dismiss callback function */
    Runnable _dismiss_callback = null;

    /** done callback function */
    Runnable _done_callback = null;

    /** cancel callback function */
    Runnable _cancel_callback = null;

    /** is dialog done */
    boolean _done = false;

    /**
     * Constructor
     *
     */
    @SuppressLint("ValidFragment")
    public AlertDialogFragment(
            String aDialogId
            , int aImageResourceId
            , String aMessage
            , String aDoneTitle
            , Runnable aDoneCallback
            , String aCancelTitle
            , Runnable aCancelCallback
            , Runnable aDismissCallback) {
        // A null id is replaced by a random UUID string, so getDialogId never returns null.
        _dialog_id = aDialogId;
        if (_dialog_id == null) {
            _dialog_id = UUID.randomUUID().toString();
        }
        // Passed straight to setImageResource in onCreateView, so it must be a drawable id.
        _image_resource_id = aImageResourceId;
        _message = aMessage;
        _cancel_title = aCancelTitle;
        _cancel_callback = aCancelCallback;
        _done_title = aDoneTitle;
        _done_callback = aDoneCallback;
        _dismiss_callback = aDismissCallback;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the fields set in the constructor, since nothing here saves
        // them to a bundle.
        super.onCreate(savedInstanceState);

        // Should dialog fragment retains it state.
        //
        setRetainInstance(true);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //
        // Parse views.
        //
        View view;
        Resources resource = getActivity().getResources();
        // Every view is found by resource name at run time; getIdentifier returns 0 for a missing
        // name, so the layout and ids must exist under these exact names.
        int resource_id = resource.getIdentifier("dialog_alert_message", "layout",
                getActivity().getPackageName());
        view = inflater.inflate(resource_id, container, false);
        // The empty frame listener consumes clicks on the background.
        view.setOnClickListener(_frame_listener);

        // Get view
        resource_id = resource.getIdentifier("icon", "id", getActivity().getPackageName());
        ImageView icon_view = (ImageView) view.findViewById(resource_id);
        resource_id = resource.getIdentifier("message_label", "id", getActivity().getPackageName());
        // The message view is cast to EditText, so the layout's message_label must be an EditText
        // or a subclass of it.
        EditText messgae_label = (EditText) view.findViewById(resource_id);
        resource_id = resource.getIdentifier("cancel_button", "id", getActivity().getPackageName());
        Button cancel_button = (Button) view.findViewById(resource_id);
        resource_id = resource.getIdentifier("done_button", "id", getActivity().getPackageName());
        Button done_button = (Button) view.findViewById(resource_id);

        //
        // Show message
        //
        icon_view.setImageResource(_image_resource_id);
        messgae_label.setText(_message);

        //
        // Show cancel button
        //
        if (_cancel_title == null) {
            // A null cancel title hides the button and sets no listener; pass null to get a
            // single-button alert.
            cancel_button.setVisibility(View.GONE);
        } else {
            cancel_button.setVisibility(View.VISIBLE);
            cancel_button.setText(_cancel_title);
            cancel_button.setOnClickListener(_cancel_listener);
        }

        //
        // Show done button
        //
        if (_done_title == null) {
            // A null done title hides the done button the same way, so both titles null leaves no
            // button to close the dialog.
            done_button.setVisibility(View.GONE);
        } else {
            done_button.setVisibility(View.VISIBLE);
            done_button.setText(_done_title);
            done_button.setOnClickListener(_done_listener);
        }

        return view;
    }

    /**
     * OnStart
     */
    @Override
    public void onStart() {
        super.onStart();

        //
        // Alpha animation for dialog frame
        //
        Resources resource = getActivity().getResources();
        int resource_id = resource.getIdentifier("dialog_frame", "id", getActivity().getPackageName());
        // getView is non-null here because onCreateView always returns an inflated view.
        View dialog_frame = getView().findViewById(resource_id);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        dialog_frame.startAnimation(animation);
    }

    /**
     * OnStop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Set dismiss callback
     *
     * @param aCallback
     */
    public void setDismissCallback(Runnable aCallback) {
        _dismiss_callback = aCallback;
    }

    /**
     * Cancel dialog
     */
    public void cancel() {
        // cancel sets the flag and runs the cancel callback before any removal, so the callback
        // still sees the fragment attached.
        _done = true;

        if (_cancel_callback != null) {
            _cancel_callback.run();
        }
        // Closed: the manager stops tracking it, so a later release() does not dismiss it again
        // (which would pop someone else's back-stack entry).
        if (_dismiss_callback != null) {
            _dismiss_callback.run();
        }

        // Removal is skipped when the fragment has no manager or the activity is finishing, but
        // both callbacks above have already run.
        if (getFragmentManager() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            // Popping the back stack together with removing the fragment assumes it was shown with
            // a back-stack entry.
            getFragmentManager().popBackStack();
            transaction.commit();
        }
    }

    /**
     * Dismiss dialog
     */
    public void dismiss() {
        // dismiss removes the fragment with the same guard but runs no callbacks and leaves _done
        // unchanged.
        if (getFragmentManager() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            getFragmentManager().popBackStack();
            transaction.commit();
        }
    }

    /**
     * Done transaction
     */
    public void done() {
        _done = true;

        // Unlike cancel, done has no detached check and removes the fragment before running its
        // callbacks, so it expects to be attached.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        getFragmentManager().popBackStack();
        transaction.commit();

        // The dismiss callback runs before the done callback, matching the order cancel uses for
        // its own callbacks.
        if (_dismiss_callback != null) {
            _dismiss_callback.run();
        }

        if (_done_callback != null) {
            _done_callback.run();
        }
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
     * Done listener
     */
    View.OnClickListener _done_listener = new View.OnClickListener() {
        public void onClick(final View view) {
            Callback.onClick_ENTER(view);
            done();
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
     * Get dialog id
     * @return
     */
    public String getDialogId()
    {
        // The id is fixed at construction, either the one given or a generated UUID.
        return _dialog_id;
    }
}
