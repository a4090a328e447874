/*
 * Keeps one shared instance that fetches a PayPal device reference token on a background thread
 * and reports progress to one registered listener. getInstance returns null until
 * constructInstance has run. Later constructInstance calls reuse the instance and start a new
 * fetch only when none is running and none has succeeded. The fetch thread marks construction
 * finished only when the library reports itself initialized and a non-empty token has been stored
 * through _paypal_listener; otherwise it reports failure. Both state flags are guarded by
 * _state_lock, and setListener replays the current state to a listener that registers late.
 */
package com.miletra.cimobile.service;

import android.content.Context;
import android.util.Log;

import com.miletra.cimobile.utils.DebugLogger;
import com.paypal.android.MECL.PayPal;
import com.paypal.android.MECL.PayPalListener;

public class PayPalService
{
	private static PayPalService _instance = null;

	/**
	 * Passed to the PayPal fetch call; the fetch thread reads _device_token right after that call
	 * returns, so only a token stored by then counts toward success.
	 */
	private PayPalListener		_paypal_listener	= new PayPalListener()
													{

														@Override
														public void receivedDeviceReferenceToken(
																String aDeviceToken)
														{
															_device_token = aDeviceToken;
															// the token itself is not written to the log
															DebugLogger
																	.println("PayPal",
																			"PayPal received token");

														}

														@Override
														public void couldNotFetchDeviceReferenceToken()
														{
															// Resetting to empty makes the non-empty check in
															// the fetch thread fail, so the attempt is reported
															// as failed.
															_device_token = "";
															DebugLogger.println("PayPal", "PayPal error");
														}

													};

	private Listener			_listener			= null;

	private String				_device_token		= "";

	/**
	 * Guards _construct_finihsed and _constructing, which the caller's thread and the fetch thread
	 * both read and write.
	 */
	private Object				_state_lock			= new Object();

	/**
	 * Set only after a successful fetch and never cleared, so every later setPayPalEnvironment
	 * call returns at once.
	 */
	private boolean				_construct_finihsed	= false;

	/**
	 * True while a fetch thread runs, so a second call does not start another fetch.
	 */
	private boolean				_constructing		= false;

	public interface Listener
	{
		public void onInitialStart();

		public void onInitialFinished();

		public void onInitialFailed();
	}

	private PayPalService(Context aContext)
	{
		Log.i("PayPal", "construct paypal service");
	}

	public static PayPalService getInstance()
	{
		return _instance;
	}

	public static void constructInstance(Context aContext)
	{
		Log.i("PayPal", "paypal service constructInstance");
		if (_instance == null)
		{
			_instance = new PayPalService(aContext);
		}
		// Runs on every call, so calling constructInstance again after a failed fetch starts a
		// retry.
		_instance.setPayPalEnvironment(aContext);
	}

	private void setPayPalEnvironment(final Context aContext)
	{
		// skip if construction already finished or is in progress
		synchronized (_state_lock)
		{
			if (_construct_finihsed == true)
			{
				return;
			}

			if (_constructing == true)
			{
				return;
			}
		}

		DebugLogger.println("Mobile Booking", "setPayPalEnvironment");
		synchronized (_state_lock)
		{
			_constructing = true;
		}

		new Thread()
		{
			public void run()
			{
				String paypal_app_id = "YOUR_PAYPAL_APP_ID";
				int paypal_env_code = 1;

				// Listener callbacks from here on run on this background thread, not on the thread
				// that called constructInstance.
				onPayPalInitialStart();

				DebugLogger.println("PayPal", "fetch start");
				PayPal.fetchDeviceReferenceTokenWithAppID(aContext, paypal_app_id, paypal_env_code,
						_paypal_listener);
				DebugLogger.println("PayPal", "fetch finished");

				// Copied out under the lock so the listener callbacks below run without holding
				// _state_lock.
				boolean is_finished;
				synchronized (_state_lock)
				{

					// Cleared before the outcome is decided, so a failed attempt leaves both flags
					// false and a later call can fetch again.
					_constructing = false;
					if (PayPal.getInstance().isLibraryInitialized() == true && _device_token != null
							&& _device_token.length() > 0)
					{
						_construct_finihsed = true;
					}

					is_finished = _construct_finihsed;

				}

				if (is_finished)
				{
					onPayPalInitialFinished();
				}
				else
				{
					onPayPalInitialFailed();
				}

			};
		}.start();
	}

	public String getDeviceToken()
	{
		return _device_token;
	}

	private void onPayPalInitialStart()
	{
		DebugLogger.println("PayPal", "initial PayPal start");

		if (_listener != null)
		{
			_listener.onInitialStart();
		}
	}

	private void onPayPalInitialFinished()
	{
		DebugLogger.println("PayPal", "initial PayPal success");
		if (_listener != null)
		{
			_listener.onInitialFinished();
		}
	}

	private void onPayPalInitialFailed()
	{
		DebugLogger.println("PayPal", "initial PayPal failed");

		if (_listener != null)
		{
			_listener.onInitialFailed();
		}
	}

	/**
	 * Replays state: onInitialFinished if a fetch has succeeded, otherwise onInitialStart,
	 * including after a failed attempt or before any attempt. Passing null only removes the
	 * listener.
	 */
	public void setListener(Listener aListener)
	{
		_listener = aListener;

		if (_listener != null)
		{
			boolean is_finished;
			synchronized (_state_lock)
			{
				is_finished = _construct_finihsed;
			}

			if (is_finished)
			{
				_listener.onInitialFinished();
			}
			else
			{
				_listener.onInitialStart();
			}
		}
	}
}
