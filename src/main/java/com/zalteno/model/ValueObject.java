/*
 * A string-keyed map of Serializable values, with typed getters that convert stored values
 * leniently instead of failing.
 */
package com.zalteno.model;

import java.io.Serializable;
import java.util.HashMap;

public final class ValueObject extends HashMap<String,Serializable> {
	private static final long serialVersionUID = 4818176063924653687L;
	
	public String getString(final String aKey){
		String result = null;
		
		Object object = get(aKey);
		if(null == object){
			result = null;
		}else if(object instanceof String){
			result = (String)object;
		}else{
			// Non-string values go through String.valueOf, so an Integer 5 returns "5".
			result = String.valueOf(object);
		}
		
		return result;
	}

	public boolean getBoolean(final String aKey){
		boolean result = false;
		
		Object object = get(aKey);
		if(null == object){
			result = false;
		}else if(object instanceof String){
			// parseBoolean is true only for "true" in any letter case, so "1" or "yes" give false.
			result = Boolean.parseBoolean((String)object);
		}else if(object instanceof Boolean){
			result = (Boolean)object;
		}else if(object instanceof Integer){
			Integer integerObject = (Integer)object;
			result = integerObject != 0;
		}
		
		// Types not checked above, such as Long or Double, fall through and return false.
		return result;
	}
}
