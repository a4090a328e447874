/*
 * Shows one app-wide full-screen dialog that plays a video asset on a SurfaceView inside a layout
 * inflated from statically configured resource ids. When the surface exists, the player gets the
 * display, loads the asset once and prepares. It then seeks to 10 ms, and seek completion starts
 * playback and, unless auto play is on, pauses after a moment so a still frame shows and the play
 * button is enabled. The play button starts real playback. The video's end, a load failure or the
 * skip button runs the cancel callback and releases the player. showDialog reuses a dialog only
 * for the same descriptor.
 */
package com.zalteno.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.cone.MisPageDisplay;

public class LoadingVideoDialog extends Dialog
{
    private static final String TAG = LoadingVideoDialog.class.getSimpleName();

    //==============================================================================================
    private static Object _instance_lock = new Object();
    /**
     * The single shown dialog or null; it is assigned and cleared only while holding
     * _instance_lock.
     */
    private static LoadingVideoDialog _instance = null;
    private static int CUSTOM_BACKGROUND = 0;
    /**
     * Theme resource id passed to the Dialog constructor, so it applies only to dialogs built
     * afterwards.
     */
    private static int _theme = 0;
    /**
     * Shared by all instances. It becomes true once the play button has started playback, which
     * stops later seek completions from repeating the start-and-pause step. buildContentView
     * resets it to false for each new dialog.
     */
    private static boolean _is_play = false;

    /**
     * Layout and view ids used by buildContentView and playVideo. They must name a layout with a
     * skip Button, a play Button and a SurfaceView before the first dialog is built, or the
     * lookups return null.
     */
    private static int _root_layout = 0;
    private static int _skip_button_resource_id = 0;
    private static int _play_button_resource_id = 0;
    private static int _video_view_resource_id = 0;

    private Runnable _on_canceled_callback = null;
    private ImageView _cover_image = null;
    private Button _skip_button = null;
    private Button _play_button = null;
    private TextView _message_label = null;

    /**
     * Set to null by stopPlay; surfaceCreated and play() return early once it is null.
     */
    private MediaPlayer _media_player = null;
    /**
     * The asset to play; showDialog stores it after construction, and surfaceCreated reads it when
     * loading the data source.
     */
    private AssetFileDescriptor _file_descriptor = null;
    /**
     * Keeps the data source from being set more than once per player, even when the surface is
     * destroyed and recreated.
     */
    private boolean _data_source_set = false;

    /**
     * When true, the play and skip buttons are hidden and the first seek completion leaves the
     * video playing instead of pausing on a cover frame.
     */
    private boolean _auto_play = false;

    //==============================================================================================
    public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor, Runnable aCancelCallback)
    {
        synchronized (_instance_lock)
        {
            // The comparison is by reference, so a distinct descriptor object for the same asset
            // also forces a new dialog.
            dropInstanceFor(aAssetFileDescriptor);
            if (_instance == null)
            {
                // aContext is used only when a dialog is created; a reused dialog ignores it.
                _instance = new LoadingVideoDialog(aContext);
                _instance.show();
            }
            _instance.setCancelCallback(aCancelCallback);
            // A reused dialog already holds this descriptor, since dropInstanceFor replaces a
            // dialog that shows another one.
            _instance._file_descriptor = aAssetFileDescriptor;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor, String aMessage, String aCancelTitle, Runnable aCancelCallback)
    {
        synchronized (_instance_lock)
        {
            dropInstanceFor(aAssetFileDescriptor);
            if (_instance == null)
            {
                _instance = new LoadingVideoDialog(aContext);
                _instance.show();
            }
            _instance.setMessage(aMessage);
            _instance.setCancelTitle(aCancelTitle);
            _instance.setCancelCallback(aCancelCallback);
            _instance._file_descriptor = aAssetFileDescriptor;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor, String aMessage)
    {
        synchronized (_instance_lock)
        {
            dropInstanceFor(aAssetFileDescriptor);
            if (_instance == null)
            {
                _instance = new LoadingVideoDialog(aContext);
                _instance.show();
            }
            _instance.setMessage(aMessage);
            // The skip button is hidden, but completion and load failure still trigger its click
            // handler, which then only releases the player.
            _instance.setCancelTitle(null);
            _instance.setCancelCallback(null);
            _instance._file_descriptor = aAssetFileDescriptor;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor)
    {
        synchronized (_instance_lock)
        {
            dropInstanceFor(aAssetFileDescriptor);
            if (_instance == null)
            {
                _instance = new LoadingVideoDialog(aContext);
                _instance.show();
            }
            // The message is left as the layout or earlier calls set it.
            _instance.setCancelTitle(null);
            _instance.setCancelCallback(null);
            _instance._file_descriptor = aAssetFileDescriptor;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void hideDialog()
    {
        synchronized (_instance_lock)
        {
            if (_instance != null)
            {
                // The player is stopped and released before dismiss, so no playback continues
                // behind a closed dialog.
                _instance.stopPlay();
                _instance.dismiss();
                // Clearing the reference lets the next showDialog build a new dialog.
                _instance = null;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private static void dropInstanceFor(AssetFileDescriptor aAssetFileDescriptor)
    {
        // A dialog that shows another asset is replaced, since its player loads data only once.
        if (_instance != null && _instance._file_descriptor != aAssetFileDescriptor)
            hideDialog();
    }

    //==============================================================================================
    public void setMessage(String aMessage)
    {
        if (_message_label != null)
        {
            if (aMessage == null || aMessage.length() == 0)
                _message_label.setVisibility(View.GONE);
            else
            {
                _message_label.setVisibility(View.VISIBLE);
                _message_label.setText(aMessage);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setCancelTitle(String aTitle)
    {
        if (_skip_button != null)
        {
            // An empty or null title hides the skip button; its click handler stays attached and
            // can still be triggered from code.
            if (aTitle == null || aTitle.length() == 0)
                _skip_button.setVisibility(View.GONE);
            else
            {
                _skip_button.setVisibility(View.VISIBLE);
                _skip_button.setText(aTitle);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setCancelCallback(Runnable aCallback)
    { _on_canceled_callback = aCallback; }

    //==============================================================================================
    protected LoadingVideoDialog(Context context)
    {
        // The theme id is read here, so setTheme must run before showDialog to take effect.
        super(context, _theme);

        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = buildContentView(context);
        setContentView(view);
        setCancelable(false);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(CUSTOM_BACKGROUND);
        setCancelable(false);

        // Player setup comes last because it looks up the SurfaceView inside the view just built.
        playVideo(context, view);
    }

    //----------------------------------------------------------------------------------------------
    private void playVideo(final Context aContext, View aView)
    {
        SurfaceView video_view = (SurfaceView)aView.findViewById(_video_view_resource_id);
        final MediaPlayer player = new MediaPlayer();
        _media_player = player;
        // The player cannot render until the surface exists, so loading waits for surfaceCreated
        // instead of happening here.
        SurfaceHolder holder = video_view.getHolder();

        holder.addCallback(new SurfaceHolder.Callback()
        {
            public void surfaceCreated(SurfaceHolder holder)
            {
                // A surface created after stopPlay finds the player released and does nothing.
                if (_media_player == null)
                    return;
                player.setDisplay(holder);
                // A recreated surface only needs the display again; the data source stays loaded.
                if (_data_source_set)
                    return;
                // Set before loading, so a failed load is not retried when the surface comes back.
                _data_source_set = true;
                try
                {
                    // Only the descriptor's byte range is read, so an asset stored inside a larger
                    // file plays just its own slice.
                    player.setDataSource(_file_descriptor.getFileDescriptor(), _file_descriptor.getStartOffset(), _file_descriptor.getLength());
                    player.prepare();
                }
                catch (Throwable aThrowable)
                {
                    aThrowable.printStackTrace();
                    // A failed load clicks the skip button, which runs the cancel callback and
                    // releases the player, so the caller is not left waiting.
                    _skip_button.performClick();
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            public void surfaceDestroyed(SurfaceHolder holder)
            {
            }
        });

        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer)
            {
                // The start step runs only before the play button has been used; seeks after that
                // leave playback alone.
                if (!_is_play)
                {
                    _media_player.start();

                    if (!_auto_play)
                    //just for video cover
                    {
                        try
                        {
                            // Lets about 50 ms play so a frame is drawn, then the pause below
                            // holds that frame as a cover.
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        _media_player.pause();
                        // The play button becomes usable only once the cover frame is in place;
                        // the play handler disables it again.
                        _play_button.setEnabled(true);
                    }
                }
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Seeks 10 ms in; completion of this seek drives the start-and-pause step above.
                _media_player.seekTo(10);
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            { _skip_button.performClick(); }
        });
    }

    //----------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private void stopPlay()
    {
        // A playing player is muted and stopped first. Any player is then reset and released.
        if (_media_player != null)
        {
            if (_media_player.isPlaying())
            {
                _media_player.setVolume(0, 0);
                _media_player.stop();
            }
            _media_player.reset();
            _media_player.release();
            // With the field null, surfaceCreated and play() return early and a later hideDialog
            // skips the release.
            _media_player = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    public View buildContentView(Context context)
    {
        LinearLayout content_view = new LinearLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with content_view as parent attaches the layout to it and returns
        // content_view, so both names refer to the same view here.
        View view = inflater.inflate(_root_layout, content_view);

        _skip_button = (Button) view.findViewById(_skip_button_resource_id);
        _skip_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Callback.onClick_ENTER(v);
                // Skipping runs the callback and releases the player but does not dismiss the
                // dialog; that is left to hideDialog.
                onCancelClicked();
                Callback.onClick_EXIT(v);
            }
        });

        _play_button = (Button) view.findViewById(_play_button_resource_id);
        _play_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Callback.onClick_ENTER(v);
                play();
                // Disabled after starting; only the seek completion handler enables it again.
                _play_button.setEnabled(false);
                Callback.onClick_EXIT(v);
            }
        });

        if(_auto_play){
            _play_button.setVisibility(View.GONE);
            _skip_button.setVisibility(View.GONE);
        }

        // Reset for each dialog because the flag is static and may still be true from the previous
        // one.
        _is_play = false;

        return content_view;
    }

    //==============================================================================================
    private void onCancelClicked()
    {
        // The callback runs first, and the player is released after it returns.
        if (_on_canceled_callback != null)
            _on_canceled_callback.run();
        stopPlay();
    }

    //==============================================================================================
    private void play()
    {
        // Does nothing once stopPlay has released the player.
        if (_media_player == null)
            return;
        _media_player.start();
        _is_play = true;

        // Mute the video when the ring volume is off
        AudioManager audio_manager = (AudioManager) MisPageDisplay.instance().getNativeActivity().getSystemService(Context.AUDIO_SERVICE);
        // The volume is read once at start, so a later change of ring volume does not change the
        // player's volume.
        int current = audio_manager.getStreamVolume(AudioManager.STREAM_RING);
        if (current == 0)
        {
            _media_player.setVolume(0, 0);
        }
    }

    //==============================================================================================
    public static void setCustomBackground(int aValue)
    { CUSTOM_BACKGROUND = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setTheme(int aValue)
    { _theme = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setRootLayout(int aValue)
    { _root_layout = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setSkipButtonResourceId(int aValue)
    { _skip_button_resource_id = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setPlayButtonResourceId(int aValue)
    { _play_button_resource_id = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setVideoViewResourceId(int aValue)
    { _video_view_resource_id = aValue; }
}
