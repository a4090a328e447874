/*
 * Shows modal alert dialogs with either one confirm button or confirm and cancel buttons. Each is
 * built non-cancelable, so the back key does not dismiss it. DialogAlert and DialogYesNo post
 * their work through runOnUiThread, so they can be called from any thread. Their button labels
 * come from the shared static resource ids set by setOkMessage and setCancelMessage.
 */
package com.zalteno.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper
{
	/**
	 * String resource ids for the button labels; both start at 0, so they must be set before
	 * DialogAlert or DialogYesNo runs.
	 */
	static int _ok_message = 0;
	static int _cancel_message = 0;

	/**
	 * Builds and shows the dialog directly on the calling thread, so it must be called on the UI
	 * thread; the empty listener just lets the button close the dialog.
	 */
	public static void DialogNotification(Activity aActivity, String aTitle, String aConfirmString)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);

		builder.setMessage(aTitle).setCancelable(false).setPositiveButton(aConfirmString, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface aDialog, final int aID)
			{
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public static void DialogNotification(Activity aActivity, String aTitle, String aConfirmString, DialogInterface.OnClickListener aListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);

		builder.setMessage(aTitle).setCancelable(false).setPositiveButton(aConfirmString, aListener);

		AlertDialog alert = builder.create();

		alert.show();
	}

	public static void DialogAlert(final Activity aActivity, final String aMessage, final Runnable aDoneCallback)
	{
		aActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);

				builder.setMessage(aMessage);
				builder.setCancelable(false);

				builder.setPositiveButton(aActivity.getString(_ok_message), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Callbacks run on the UI thread after the button is pressed; when null,
						// the button only closes the dialog.
						if (aDoneCallback != null)
							aDoneCallback.run();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	public static void DialogYesNo(final Activity aActivity, final String aMessage, final Runnable aDoneCallback, final Runnable aCancelCallback)
	{
		aActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);

				builder.setMessage(aMessage);
				builder.setCancelable(false);

				builder.setPositiveButton(aActivity.getString(_ok_message), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (aDoneCallback != null)
							aDoneCallback.run();
					}
				});

				builder.setNegativeButton(aActivity.getString(_cancel_message), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (aCancelCallback != null)
							aCancelCallback.run();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	public static void setOkMessage(int aValue)
	{
		_ok_message = aValue;
	}

	public static void setCancelMessage(int aValue)
	{
		_cancel_message = aValue;
	}
}
