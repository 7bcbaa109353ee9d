/*
 * Wraps Flurry analytics sessions and event logging for one activity. The constructor stores the
 * activity in a static field, which startSession and onStop pass to the SDK, so the constructor
 * must run first. The event methods turn a JSON object string into a string map of parameters
 * before handing it to Flurry.
 */
package com.talvalin.extensions;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtFlurry 
{
	static Activity activity;
    static String flurryAppID;

	public ExtFlurry(Activity activity) 
	{
		ExtFlurry.activity = activity;
	}

	public static void startSession(String flurryAppID) 
	{
		ExtFlurry.flurryAppID = flurryAppID;
        
        //flurry analytics
        FlurryAgent.setLogEnabled(false);
        
        //flurry init
        FlurryAgent.init(activity, ExtFlurry.flurryAppID);
        
        //start the session
        FlurryAgent.onStartSession(activity, ExtFlurry.flurryAppID);
	}
	
	public void onStart() 
	{
	}

	public void onStop()
	{
		//flurry end session
        FlurryAgent.onEndSession(activity);

	}
	
	/**
	 * @param json Json with event's the keys and values
	 * @return Map
	 */
	private static Map<String, String> convertJsonToMap(String json) 
	{
		Map<String, String> map = new HashMap<String, String>();

		try 
		{
			JSONObject jObject = new JSONObject(json);
			Iterator<String> iterator = jObject.keys();

			while (iterator.hasNext()) 
			{
				String key = iterator.next();
				String value = jObject.getString(key);
				map.put(key, value);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return map;

	}
	
	public static void logEvent(String eventName, String param, boolean timed)
	{
		// A malformed param still logs the event, just with fewer or no parameters.
		Map<String, String> map = convertJsonToMap(param);
		FlurryAgent.logEvent(eventName, map, timed);
	}
	
	public static void logEvent(String eventName, boolean timed)
	{
		FlurryAgent.logEvent(eventName, timed);
	}
	public static void endTimedEvent(String eventName, String param)
	{
		Map<String, String> map = convertJsonToMap(param);
		FlurryAgent.endTimedEvent(eventName, map);
	}
}
