package com.syletix.apm.common.android.adk;

/** Various internal constant values used in the agent */
final class CbConstants {
	// States of a web request
	enum WrStates {
		/**
		 * Declaration order fixes each state's ordinal() and compareTo() result, so reordering
		 * these constants changes both.
		 */
		PRE_EXEC,
		/**
		 * Execution outcome is split into two terminal states, one for a request that completed
		 * and one for a request that ended in an error.
		 */
		POST_EXEC_OK,
		POST_EXEC_ERR,
	};

	// Instrumented web request methods
	enum WrMethod {
		/**
		 * Constant names keep the exact casing of the instrumented methods rather than upper case,
		 * so renaming one also changes the string its name() returns and valueOf() accepts.
		 */
		getInputStream,
		getOutputStream,
		getResponseCode,
		execute,
    };

	/** Field separator in CallBackData */
	static final char FIELD_SEP = '&';

	/** Directory separator */
	static final String SLASH = "/";

	/** Name for non-existing/unknown values */
	static final String NA = "NA";

	/** HTTP 'POST' method */
	static final String HTTP_METHOD_POST = "POST";

	/** Letters added as prefix to logger messages */
	static final String LOG_PREFIX = "caa-a";

	/** Class name of the call-back data */
	static final String CLASS_ADK_CBDATA = "com.syletix.apm.common.android.adk.CallbackData";

	/** [Receiver] Field of the CB payload */
	static final String FIELD_ADK_CBDATA_SUKSPW = "STARTUP_KEYSTORE_PW";

	// Properties for startup configuration
	/** [Props/Startup] Property: Agent properties file */
	static final String PROP_RUNTIME_FNAME = "cpwrUEM-instr-runtime.properties";

	/** [Props/Startup] Property: Application Type */
	static final String PROP_APP_TYPE = "cpwrUEM_appl.type";

	/** [Props/Startup] Property: BKS file name */
	static final String PROP_STARTUP_BKS_FNAME = "cpwrUEM_startup.bksFileName";

	/** [Props/Startup] Property: Service App ID */
	static final String PROP_STARTUP_APP_ID = "cpwrUEM_startup.sApplId";

	/** [Props/Startup] Property: Service Account */
	static final String PROP_STARTUP_ACCOUNT = "cpwrUEM_startup.account";

	/** [Props/Startup] Property: Agent destination (IP/host) */
	static final String PROP_STARTUP_AGENT_PATH = "cpwrUEM_startup.agentPath";

	/** [Props/Startup] Property: Flag whether any certificate should be used */
	static final String PROP_STARTUP_USE_ANY_CERT = "cpwrUEM_startup.useAnyCert";

	// Properties for runtime behavior
	/** [Props/Runtime] Property: Cookie string */
	static final String PROP_COOKIE_STR = "cpwrUEM_setMonitorCookie";

	/** [Props/Runtime] Property: Action name use value of */
	static final String PROP_ACTION_ANNO_VALUE_OF = "cpwrUEM_action.nameUseValueOf";

	/** [Props/Runtime] Property: Send crash report */
	static final String PROP_CRASH_SEND_DATA = "cpwrUEM_crash.sendCrashReport";

	/** [Props/Runtime] Property: Logging level */
	static final String PROP_LOG_LEVEL = "cpwrUEM_logging.level";

	/** [Props/Runtime] Property: Crash reporting */
	static final String PROP_CRASH_ENABLE = "cpwrUEM_crash.reporting";

	/** [Props/Runtime] Property: Web-Request tagging state */
	static final String PROP_INSTR_WR_TAG = "cpwrUEM_instr.webRequestTagging";

	/** [Props/Runtime] Property: Web-Request timing */
	static final String PROP_INSTR_WR_TIME = "cpwrUEM_instr.webRequestTiming";

	/** [Props/Runtime] Property: Whether to wrap a web request in action */
	static final String PROP_INSTR_WRAP_WR_IN_ACTION = "cpwrUEM_instr.wrapWebRequestInAction";

	/** [Props/Runtime] Property: Lifecycle monitoring state */
	static final String PROP_INSTR_LC = "cpwrUEM_instr.lifecycleMonitoring";
}
