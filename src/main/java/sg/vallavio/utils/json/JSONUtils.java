package sg.vallavio.utils.json;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;

/**
 * Static helpers for moving values between Java objects and org.json types; every method either
 * returns a value or an empty container rather than throwing, except getNullableString.
 */
public abstract class JSONUtils 
{
	/**
	 * Make the given object JSON suitable. 
	 * Supports Date, Boolean, IJSONifyableObject, arrays, maps, collections and enums.
	 * 
	 * @param obj
	 * @return
	 * 		If the object is an IJSONifyableObject, calls toJSON().
	 * 		If the object is a Date, converts it to the MakeSQLTime format.
	 * 		If the object is <code>null</code>, converts it to <code>""</code>
	 */
	public static Object toJSON(Object obj)
	{
		// A null becomes an empty string, so callers never get JSON null from here; a Map value of
		// null is therefore stored as "".
		if (obj == null) 
			return ("");
		else
		{
			// Any exception during conversion returns the input object unchanged, so a partly
			// built array or object is discarded.
			try 
			{
				// Order matters: IJSONifyableObject is checked first, so a class that implements
				// it and is also a Map or Collection is serialized by its own toJSON().
				if (obj instanceof IJSONifyableObject)
					return ((IJSONifyableObject)obj).toJSON();
				else if (obj instanceof Boolean)
					return (((Boolean)obj).booleanValue() ? 1 : 0);
				else if (obj instanceof Date)
					return (DateUtils.MakeSQLTime((Date)obj));
				else if (obj.getClass().isArray())
				{
					JSONArray retVal = new JSONArray();
					// The cast to Object[] only holds for arrays of references; a primitive array
					// such as int[] throws here and the catch returns the array itself.
					for (Object walker : (Object[])obj)
						retVal.put(toJSON(walker));
					
					return (retVal);
				}
				else if (obj instanceof Map<?, ?>)
				{
					JSONObject retVal = new JSONObject();
					// Keys go through toString(), so two distinct keys with equal strings collide
					// and the later one in iteration order wins.
					for (Object key: ((Map<?,?>)obj).keySet())
						retVal.put(key.toString(), toJSON(((Map<?,?>)obj).get(key)));
					
					return (retVal);
				}
				else if (obj instanceof Collection<?>)
				{
					JSONArray retVal = new JSONArray();
					for (Object walker : (Collection<?>)obj)
						retVal.put(toJSON(walker));
					
					return (retVal);
				}
				else if (obj.getClass().isEnum())
					return (obj.toString());
				else
					return (obj);
			}
			catch (Exception ex)
			{
				return (obj);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	static public JSONObject encode(HashMap<String, Object> hm) 
	{
		JSONObject root = new JSONObject();
		// Entries whose put fails are silently skipped, so the result may hold fewer keys than the
		// map.
		for (Iterator<Map.Entry<String, Object>> it = hm.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Object> e = (Map.Entry<String, Object>) it.next();
			Object value = e.getValue();
			try { root.put(e.getKey(), toJSON(value)); } catch (JSONException ex) { }
		}
		return (root);
	}
	
	static public HashMap<String, Object> toMap(JSONObject json)
	{
		HashMap<String, Object> kv = new HashMap<String, Object>();
		// An empty JSONObject has names() == null, which is why that case is treated like a null
		// object.
		if ((json == null) || ((json.names()) == null))
			return (kv);
		
		// names() builds a new array on every call; the key order follows the JSONObject's own
		// iteration order.
		for (int i = 0, len = json.names().length(); i < len; i++) 
		{
			try 
			{
				String key = json.names().getString(i);
				kv.put(key, json.get(key));
			} 
			catch (JSONException ex) { }
		}
		
		return (kv);
	}
	
	static public HashMap<String, String> toStringMap(JSONObject json)
	{
		HashMap<String, String> kv = new HashMap<String, String>();
		if ((json == null) || ((json.names()) == null))
			return (kv);
		
		for (int i = 0, len = json.names().length(); i < len; i++) 
		{
			try 
			{
				String key = json.names().getString(i);
				// optString turns every value, including nested objects and arrays, into its
				// string form.
				kv.put(key, json.optString(key));
			} 
			catch (JSONException ex) { }
		}
		
		return (kv);
	}
	
	static public Object[] toArray(JSONArray json)
	{
		if (json == null)
			return (new Object[]{});
		
		Object[] result = new Object[json.length()];
		for (int i = 0, len = json.length(); i < len; i++) {
			// opt returns null for a missing index, so positions line up with the JSONArray one to
			// one.
			result[i] = json.opt(i);
		}
		return (result);
	}
	
	static public String[] toStringArray(JSONArray json)
	{
		if (json == null)
			return (new String[]{});
		
		String[] result = new String[json.length()];
		for (int i = 0, len = json.length(); i < len; i++) {
			result[i] = json.optString(i);
		}
		return (result);
	}
	
	/**
	 * Creates a JSONObject off a JSONifyable object with the default attributes
	 * 
	 * @param obj the object whose class name is stored under "objClass"
	 * @return the  JSONObject
	 */
	static public JSONObject createJSONObject(IJSONifyableObject obj)
	{
		JSONObject jObject = new JSONObject();
		// A failing put leaves the object empty rather than propagating the error.
		try { jObject.put("objClass", obj.getClass().getSimpleName()); }catch(Exception e){};
		return (jObject);
	}
	
	/**
	 * Creates a JSONObject holding a single value
	 * 
	 * @param jsonArayName the name to store the value under
	 * @param o the value to store
	 * @return the JSONObject, empty if the value could not be stored
	 */
	static public JSONObject createJSONObject(String jsonArayName, Object o)
	{
		try 
		{
			return (new JSONObject().put(jsonArayName, o));
		}
		catch (JSONException ex) 
		{
			return (new JSONObject());
		}
	}
	
	// Returns null when the value is missing or JSON null
	static public String getNullableString(JSONObject json, String name) throws JSONException
	{
		return (json.isNull(name) ? null : json.getString(name));
	}
	
	// Returns an empty string when the value is missing or JSON null
	static public String optNullableString(JSONObject json, String name)
	{
		// optString returns "" for a missing key, so the isNull check only changes the JSON null
		// case.
		return (json.isNull(name) ? "" : json.optString(name));
	}
}
