package com.elnetec.android.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.elnetec.apm.uem.mobile.android.ActionThreadLocal;
import com.elnetec.apm.uem.mobile.android.AdkSettings;
import com.elnetec.apm.uem.mobile.android.AppFgBgStateListener;
import com.elnetec.apm.uem.mobile.android.AutoUemAction;
import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.LcAction;
import com.elnetec.apm.uem.mobile.android.UemAction;
import com.elnetec.apm.uem.mobile.android.data.LcDataConstants;
import com.elnetec.apm.uem.mobile.android.data.Session;
import com.elnetec.apm.uem.mobile.android.intf.AppStateListener;
import com.elnetec.apm.uem.mobile.android.util.Utility;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <code>LcContext</code> maintains necessary contextual and runtime information regarding the
 * application. It is a singleton and it is "lost" if the app hosting process is terminated.<br/>
 * 
 * The object interacts with lifecycle callback object and tracks the lifecycle actions.<br/>
 */
public final class LcContext {
    /**
     * Tag used for logging
     */
    private static final String LOGTAG = Global.LOG_PREFIX
            + LcContext.class.getSimpleName();

    /**
     * Key of the action representing application launch <code>AppStart</code>
     */
    private static final String APPSTART_ACTION = "AppStartAction";

    /**
     * Singleton object specific to the app
     */
    private static LcContext theInstance = null;

    /**
     * Name of the app to be used in those actions internal to {@link LcContext}
     */
    private static String applName = null;

    /**
     * Identifier of the app
     */
    private static String applId = null;

    /**
     * Prefix for auto user action names, e.g. "Loading " + app name or "Loading " + activity
     * simple name.
     */
    private static final String LOADING = "Loading ";
    
    /**
     * Map tracking existing lifecycle actions
     */
    private static HashMap<String, LcAction> actionMap = new HashMap<String, LcAction>();

    /**
     * Vector tracks sequence of actions for auto user actions creation
     */
    private static Vector<LcAction> actionVector = new Vector<LcAction>();
    
    /**
     * A counter used to make an action id unique to each reset of the lifecycle data
     */
    private static AtomicLong sessionIdentifier = new AtomicLong(0);
    
    /**
     * Cached runtime properties
     */
    private static Properties autoInstrRuntimeProps = null;

	/**
	 * Capture can be paused. A temporary state.
	 */
	private AtomicBoolean captureMode = new AtomicBoolean(true);
	
	/**
	 * LC callback object
	 */
	private LcCallbacks lifecycleCB = null;
	
	/**
	 * Set while the app is in the background and active actions are being force closed.
	 */
	private AtomicBoolean isForceClosing = new AtomicBoolean(false);

    /**
     * Constructor ... for UEM defined classes and instrumented objects
     */
    private LcContext() {
    	// Creates no lifecycle callbacks, so isLifecycleInEffect stays false. getInstance stores
    	// the result.
    	init(null, false); // the internal caller including the runtime does not need the LcContext instance
    }

    /**
     * Application facing constructor
     * @param appContext Application context
     * @param needLifecycleCallback whether or not to have UEM 
     * collect the lifecycle data
     */
    public LcContext(final Context appContext,
            final boolean needLifecycleCallback) {
        init(appContext, needLifecycleCallback);
        // Replaces any existing singleton, including one getInstance created earlier. Static state
        // stays: a name already resolved is kept, and the cached properties are not reloaded.
        theInstance = this; // determined by the app to register the callbacks
    }
    
    /**
     * Common initialization routine for all constuctors
     * @param appContext Application context
     * @param needLifecycleCallback whether or not to have UEM collect the lifecycle data
     */
    private void init(final Context appContext, final boolean needLifecycleCallback) {
        // Hand the application context to the SDK settings
    	AdkSettings.getInstance().setContext(appContext);
    	
        // Capture the application name. Link it to lifecycle data
        getAppName(appContext, fetchApplLabel(appContext));
        
        // Get auto-instrumentation properties and set it into AutoInstrument
        Properties prop = LcContext.getRuntimeProperties(appContext);
        // prop is null when no runtime properties could be loaded.
        AutoUemAction.setAutoInstrProperties(prop);
        
        if (needLifecycleCallback) {
            // Set up lifecycle listener and lifecycle data transaction types
            lifecycleCB = new LcCallbacks();
            
            Session.startNewSessionIfNeeded();
            
            // Register the state tracker for capturing bg/fg around Lifecycle events
            LcUtility.getInstance().registerAppStateListener(new AppStateTracker());
            
            // AppStateTracker force closes active actions when the app goes into the background.
            LcUtility.getInstance().registerAppStateListener(new AppFgBgStateListener());            
        } 
        else
        	Utility.zlogW(LOGTAG, "Lifecycle data collection is NOT in effect");            
    }
    
    /**
     * Fetch application label from the properties
     * @param context Application context
     * @return application label if found; null if not specified
     */
    private String fetchApplLabel(final Context context) {
    	Properties prop = LcContext.getRuntimeProperties(context);
    	// A null or empty label makes getAppName fall back to the "app_name" string resource.
    	return (null == prop) ? null : prop.getProperty("cpwrUEM_startup.sApplId");
    }
    
    /**
     * Gets runtime properties
     * @param context Application context
     * @return properties object
     */
    public static Properties getRuntimeProperties(final Context context) {
    	// Loaded once and cached. If loading yields null, it is retried on every call.
    	if (null == autoInstrRuntimeProps)
    		autoInstrRuntimeProps = LcUtility.loadRuntimeProp(context);
    	// The copy holds the cache only as defaults. setProperty on it leaves the cache untouched,
    	// and getProperty falls through to the cache, but keySet() of the copy is empty.
    	return (null == autoInstrRuntimeProps) ? null : 
    		new Properties(autoInstrRuntimeProps);
    }
    
    
    /**
     * Get the logical application name that can be used to associate the transactions
     * between different users. 
     * It returns null if Its the first pass and Context isn't passed.
     *
     * @param appContext Application context
     */
    public String getAppName (Context appContext, String appNameLable) {

        // The name is resolved once. After applName is set, both arguments are ignored. Without a
        // context and before resolution, this returns null.
        if (applName == null && appContext != null) {
            CharSequence appName;
            if (appNameLable == null || appNameLable.length() < 1) {
            	appNameLable = "app_name";
            }

            if  (appNameLable.startsWith("@string") || "app_name".equals(appNameLable)) {
                try {
                    int id = appContext.getResources().getIdentifier(appNameLable, "string", appContext.getPackageName());
                    appName = appContext.getResources().getText(id);
                } catch (Exception e){
                	Utility.zlogW(LOGTAG, "Failed to determine application name");
                	if (applId != null) {
                		appName = applId;
                	}
                	else {
                        ApplicationInfo info = appContext.getApplicationInfo();
                        appName = info.name;
                	}
                }
            } else {
                appName = appNameLable;
            }

            if (appName != null) {
                applName = appName.toString();
            } else {
                // This placeholder is returned but not cached, so a later call with a context
                // tries again.
                appName = "Application name not yet resolved";
            }
            return appName.toString();
        } else {
            return applName;
        }
    }

    /**
     * Get the logical application name that can be used to associate the transactions
     * between different users.
     */
    public String getAppName() {
    	// Never resolves. Returns the cached name or null.
    	return getAppName(null, null);
    }


    /**
     * Set the application Identifier (ID).
     *
     * @param appId - application ID to set
     */
    public void setAppId(String appId) {
        applId = appId;
    }

    /**
     * Returns the application ID
     *
     * @return Application ID
     */
    public String getAppId() {
        return applId;
    }

    /**
     * Instance of LcContext; created on first use if the app did not create one.
     */
    public static LcContext getInstance() {
    	if (null == theInstance) {
    		// the creator is not providing LcContext, likely, the caller is the SDK itself
    		theInstance = new LcContext(); 
    	}
        return theInstance;
    }  
    
    /**
     * Tells whether the Lifecycle data capture is in effect.
     * @return whether or not lifecycle data is being captured
     */
    public boolean isLifecycleInEffect() {
    	return (lifecycleCB == null) ? false : true;
    }

    /**
     * Set whether to pause/resume data capture 
     * @param mode If "true", collect data;"false" indicates to pause the capture
     */
    public void setCaptureMode(boolean mode) { 
    	captureMode.set(mode);
    }
    
    /**
     * @return Returns the state of data capture: "true" - captured data; "false" - pause data capture
     */
    public boolean getCaptureMode() { 
    	return captureMode.get();
    }

	/**
	 * @return the LcCallbacks
	 */
	public LcCallbacks getActivityLcCallbacks() {
		return lifecycleCB;
	}
    
    /**
     * Forces closing all pending actions and resets the event sequence number.
     */
    public synchronized void resetLifecycleData() {
    	// Actions are closed before numbering restarts. After the increment, getId yields new
    	// keys, so actions keyed before the reset no longer match later lookups.
    	forceCloseActiveActions("resetLifecycle");
    	actionMap.clear();
    	actionVector.clear();

        // Restart event sequence numbering
    	Utility.resetEventSeqNum();
    	
        // Makes activity ids unique after the reset
    	sessionIdentifier.incrementAndGet();
    }

    /** 
     * Returns the most recent lifecycle action in place
     * @return current action; null if there is none
     */
    public UemAction getCurrentAction() {
        UemAction action = null;
        try { 
            // lastElement throws on an empty Vector. That is caught so the method returns null.
            action = actionVector.lastElement();
        } catch (Exception e) { /* empty vector */ }
        return action;
    }

    /**
     * Create application start event. Assuming onApplCreate is the right VM initialization event.
     */
    void enterAppStartAction() {
    	if (getCaptureMode()) {
    		String appName = getAppName();
            // The auto action's timer is cancelled so it stays open while app start runs.
            // leaveAppStartAction restarts it through startAutoUserActionTimer.
            AutoUemAction gaua = getAutoUserAction(LOADING + appName, 0L);
            if (gaua != null) {
                gaua.cancelTimer();
            }
            LcAction action = LcAction.enterAction("AppStart " + appName, gaua);
            action.setLcEventType(5);
            action.setApplicationName(appName);
            // A repeated call replaces the map entry, but the vector keeps the earlier action too.
            actionMap.put(APPSTART_ACTION, action);
            actionVector.add(action);
    	}
    }

    /**
     * Update the app start action time.
     */
    void updateAppStartAction() {
    	if (getCaptureMode()) {
	        LcAction appstart = actionMap.get(APPSTART_ACTION);
	        if (null != appstart) {
	            boolean timeUpdated = appstart.updateStartTime();
	            // The auto action is abandoned only when the start time was actually changed.
	            if (timeUpdated) {
	                // Halt this autoaction since it would just contains Appstart
	                AutoUemAction gaua = AutoUemAction.getAutoUemAction();
	                if (null != gaua) {
	                	gaua.abandon();  // discard itself
	                }
	            }
	        }
    	}
    }
    /**
     * Completes the appstart action, if one is pending.
     */
    void leaveAppStartAction() {
        // Not gated on capture mode, so a pending app start still completes while capture is
        // paused.
        LcAction action = actionMap.remove(APPSTART_ACTION);
        if (null != action) {
            action.leaveAction();
            startAutoUserActionTimer(action);
            actionVector.remove(action);
        }
    }

    /**
     * Enter an action for an Activity.
     * @param activity Android activity
     * @param state Activity lifecycle event
     */
    void enterAction(final android.app.Activity activity, 
    		final LcDataConstants.LcState state) {
    	// Keeps one action per activity id. Repeated create, start or resume calls while it is
    	// open add nothing.
    	if (null != activity && getCaptureMode()) {
            String id = getId(activity);

            // Create an action only if one doesn't exist yet
            LcAction action = actionMap.get(id);
            if (null == action) {
                AutoUemAction gaua = getAutoUserAction(LOADING + activity.getClass().getSimpleName(), -1);
                if (null != gaua) {
                    gaua.cancelTimer();
                }
                action = LcAction.enterAction(getActionName(activity, state), gaua);
                action.setActivityName(activity.getClass().getSimpleName());
                
                // Figure out the event type based on the state passed
                switch (state) {
                case onActivityCreate:
                	action.setLcEventType(6);
                	break;
                case onActivityStart:
                case onActivityRestart:
                case onActivityResume:
                	action.setLcEventType(26);
                	break;
                }
                
                actionMap.put(id, action);
                actionVector.add(action);
            }
    	}
    }
    
    /**
     * Completes an action that was created to host auto-generated lifecycle events. 
     * @param activity The target activity triggered the state change
     * @param state Lifecycle state of the Activity when exiting.
     */
    void leaveAction(android.app.Activity activity, 
    		final LcDataConstants.LcState state) {
    	// Not gated on capture mode, so actions opened before a pause still close.
    	if (null != activity) {
            String id = getId(activity);
            LcAction action = actionMap.remove(id);
            if (null != action) {
                action.leaveAction();
                startAutoUserActionTimer(action);
                actionVector.remove(action);
            }
    	}
    }
    
    /**
     * Adds an event as child to the action, which is determined by the parameters passed.
     * @param activity Activity used to identify which action created earlier
     * @param state Lifecycle state of the Activity
     */
    void addEvent(final android.app.Activity activity, 
    		final LcDataConstants.LcState state) {
    	if (null != activity && getCaptureMode()) {
            String id = getId(activity);
            LcAction action = actionMap.get(id);
            if (null == action) {
                // When the activity has no own action, the event goes to the most recently entered
                // open action.
                action = (LcAction) getCurrentAction();
            }
            if (null != action) {
                action.addChildEvent(state.toString());
            }
    	}
    }
    
	/**
	 * Get a unique string identifying an activity. Its significance is local to
	 * the life of a process.
	 * @param activity The android activity object
	 * @return a unique string for the Activity
	 */
	String getId(final android.app.Activity activity) {
		// The key joins the name, hash and reset counter with no separator. For example, "Main" +
		// 123 + 2 gives "Main1232".
		return activity.getClass().getSimpleName() + activity.hashCode() + sessionIdentifier.get();
	}

    /**
     * Return the intuitive name based on the state passed
     * @param activity Android activity
     * @param state Lifecycle state of Activity
     * @return the name of the action based on relevant lifecycle event
     */
    private String getActionName(android.app.Activity activity, 
    		LcDataConstants.LcState state) {
        // onActivityRestart and any other state give the bare class name.
        return  (state == LcDataConstants.LcState.onActivityCreate) ?
        		"Display " + activity.getClass().getSimpleName() :
        		       // Redisplay of an activity if state is start or resume
        		       ((state == LcDataConstants.LcState.onActivityStart || state == LcDataConstants.LcState.onActivityResume) ?
        			    "Redisplay " + activity.getClass().getSimpleName() :
        		        activity.getClass().getSimpleName());
	}
    
    /**
     * Get auto-user action (gaua); creates one if none exists
     * @param name Suggested action name
     * @return the auto action
     */
    private AutoUemAction getAutoUserAction(final String name, final long startTime) {
        // An existing auto action is reused, and then name and startTime are ignored.
        AutoUemAction gaua = AutoUemAction.getAutoUemAction();
        if (null == gaua) {
            gaua = AutoUemAction.createAutoUemAction(name, startTime);
        }
        return gaua;
    }

	/**
	 * Starts the timer of the parent action if it is an internal auto user action.
	 * @param action lifecycle action that may have an auto user action as parent
	 */
    private void startAutoUserActionTimer(LcAction action) {
        if ( null != action ) {
        	UemAction parentAction = action.getParentAction();
        	// Only parents that report isInternalAutoAction get their timer restarted.
        	if (null != parentAction && parentAction.isInternalAutoAction()) {
	            ((AutoUemAction) parentAction).startTimer();
        	}
        }
    }

    /**
     * Closes thread-local actions, then auto actions. It does not clear actionMap or actionVector,
     * and it does not set isForceClosing.
     */
    public void forceCloseActiveActions(String reason) {
    	if (Global.DEBUG)
    		Utility.zlogD(LOGTAG, String.format("%s ... force closed actions due to %s", 
    				Thread.currentThread().getName(), reason));
    	
    	ActionThreadLocal.closeAll();   	
    	AutoUemAction.closeAll();
    }

    /**
     * True from the background notification until the next foreground notification.
     */
    public boolean isForceClosingActions() {
    	return isForceClosing.get();
    }

    /**
     * A state tracker that force closes active actions when the app goes into the background.
     */
    private static class AppStateTracker implements AppStateListener {
		@Override
		public void onAppGoesFg() {
			if (Global.DEBUG)
				Utility.zlogD(LOGTAG, LcContext.applName + " returns to fg");
			LcContext.getInstance().isForceClosing.set(false);
		}
		
		@Override
		public void onAppGoesBg() {
			if (Global.DEBUG)
				Utility.zlogD(LOGTAG, LcContext.applName + " goes into bg");
			
			// The flag is set before closing so isForceClosingActions reports true while the close
			// runs.
			LcContext.getInstance().isForceClosing.set(true);
	    	LcContext.getInstance().forceCloseActiveActions("GoingBg");
		}
    }
    
}
