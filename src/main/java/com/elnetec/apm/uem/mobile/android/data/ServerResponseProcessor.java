/*
 * Turns a configuration response string into an AdkConfigSettings object. getConfigTokens chooses
 * how to split the string by its prefix and rejects any result with fewer than six tokens.
 * parseDynatraceResponse then converts tokens 0 to 5, each within its own range, into fields, and
 * it returns null when no usable tokens were found.
 */
package com.elnetec.apm.uem.mobile.android.data;

import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.util.Utility;

public class ServerResponseProcessor 
{
    private static final String  LOGTAG = Global.LOG_PREFIX + ServerResponseProcessor.class.getSimpleName();
    
    /**
     * Parsed configuration values. A field left null was either absent from the response or not
     * set by the parser; uemActive starts as false.
     */
    public static class AdkConfigSettings
    {
        public Boolean  uemActive       = Boolean.FALSE;
        public Integer  versionNum      = null;  
        public Integer  serverId        = null;  
        public Integer  sendEventTimeout= null;
        public Integer  collectLcData   = null;
        public Integer  sendCrashData   = null;
        public Integer  sendErrorData   = null;
        public Integer  visitTimeout    = null;
        public Integer  postSizeLimit   = null;
    }
    
    /**
     * Returns null when the response has no usable token list. Otherwise the result has only
     * versionNum, uemActive and the four values from tokens 2 to 5 set. For example, tokens
     * [3,1,120,0,1,2] give versionNum 3, uemActive true and sendEventTimeout 120.
     */
    public static AdkConfigSettings parseDynatraceResponse(String reponseStr)
    {
        String[] tokens = getConfigTokens(reponseStr);
               
        AdkConfigSettings  retVal = null;
              
        if (tokens != null)
        {
       
            retVal = new AdkConfigSettings();
            // uemActive is read before versionNum so that a missing or out-of-range version at
            // token 0 can force it back to false, even when token 1 is 1.
            Integer value = Utility.parseInt("uemActive", tokens[1], 0, 1);
            if (value != null)
                retVal.uemActive = value == 1;
            
            value = Utility.parseInt("versionNum", tokens[0], 1, 5);
            if (value != null)
                retVal.versionNum = value;
            else
                retVal.uemActive = Boolean.FALSE;
            
            // The allowed range is 60 to 540. The field takes whatever parseInt returns, null
            // included.
            retVal.sendEventTimeout = Utility.parseInt("sendEventTimeout", tokens[2], 60, 540);
        
            retVal.collectLcData = Utility.parseInt("collectLcData", tokens[3], 0, 2);
            retVal.sendCrashData = Utility.parseInt("sendCrashData", tokens[4], 0, 2);
            retVal.sendErrorData = Utility.parseInt("sendErrorData", tokens[5], 0, 2);
        }
        
        return retVal;
    }
    
    
    /**
     * Returns at least six tokens or null. Callers can therefore index tokens[0] to tokens[5]
     * without bounds checks, and any tokens after the sixth are ignored.
     */
    private static String[] getConfigTokens(String reponseStr)
    {
    	String[] tokens = null;
    	try
    	{
	    	if (reponseStr.startsWith("dynaTrace.c4"))
	    	{
	            // When there is no '(' character, indexOf gives -1 and idx1 becomes 0, which fails
	            // the check below. For "()", idx2 equals idx1, so empty parentheses are also
	            // rejected.
	            final int idx1 = reponseStr.indexOf('(') + 1; 
	            if (idx1 > 0)
	            {
	                final int idx2 = reponseStr.indexOf(')',idx1);
	                if (idx2 > idx1)
	                    tokens = reponseStr.substring(idx1, idx2).split(",");
	            }
	    	}
	    	else if (reponseStr.startsWith("ruxit."))
	    	{
	    		// Skips the six-character prefix and splits the rest on semicolons rather than
	    		// commas.
	    		tokens = reponseStr.substring(6).split(";");
	    	}
    	}
    	catch (Exception x)
    	{
    		// ignore
    	}
    	
        // A failed split, an exception or an unknown prefix all end up here as null.
        if ( (tokens == null) || (tokens.length < 6) )
        {
            if (Global.DEBUG)
                Utility.zlogD(LOGTAG, "Invalid response: " + reponseStr);
            
            tokens = null;
        }
        
        return tokens;
    }
}
