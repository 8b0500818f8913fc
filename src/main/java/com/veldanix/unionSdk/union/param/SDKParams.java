/*
 * Wraps a String-to-String HashMap of configuration values and reads them back as typed values by
 * parsing the stored text on each call. Later put calls overwrite by key, and both text renderings
 * list entries in HashMap iteration order, not insertion order.
 */
package com.veldanix.unionSdk.union.param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKParams
{
    private Map<String, String> configs = new HashMap<String, String>();

    public SDKParams()
    {
    }
    
    /**
     * Entries are copied one by one into this object's own map, so later changes to the passed map
     * are not seen here; a null map gives an empty instance.
     */
    public SDKParams(Map<String, String> configs)
    {
        this();
        
        if(configs != null)
        {
            Iterator<String> iterator = configs.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                this.put(key, configs.get(key));
            }
        }
    }
    
    public boolean contains(String key)
    {
        return configs.containsKey(key);
    }
    
    public Boolean getBoolean(String key)
    {
        String value = getString(key);
        // parseBoolean yields true only for "true" in any letter case; "yes" or "1" give false,
        // and a missing key gives null.
        return (value == null ? null : Boolean.parseBoolean(value)); 
    }
    
    public Byte getByte(String key)
    {
        String value = getString(key);
        // A value that does not parse throws NumberFormatException, for example "200" for a byte,
        // whose range is -128 to 127.
        return (value == null ? null : Byte.parseByte(value)); 
    }
    
    public Double getDouble(String key)
    {
        String value = getString(key);
        return (value == null ? null : Double.parseDouble(value)); 
    }
    
    public Float getFloat(String key)
    {
        String value = getString(key);
        return (value == null ? null : Float.parseFloat(value)); 
    }
    
    public int getInt(String key)
    {
        String value = getString(key);
        return (value == null ? null : Integer.parseInt(value)); 
    }
    
    public Long getLong(String key)
    {
        String value = getString(key);
        return (value == null ? null : Long.parseLong(value)); 
    }
    
    public Short getShort(String key)
    {
        String value = getString(key);
        return (value == null ? null : Short.parseShort(value)); 
    }
    
    public String getString(String key)
    {
        // Returns null both for a missing key and for a key stored with a null value; contains()
        // tells the two apart.
        return (configs.containsKey(key) ? configs.get(key) : null); 
    }
    
    public void put(String key, String value)
    {
        configs.put(key, value);
    }

    public String toJSONString()
    {
        StringBuilder sb = new StringBuilder();
        String trim = "";
        
        sb.append("{");
        for (String key : configs.keySet()) 
        {
            // Keys are written unquoted and values are not escaped, giving output like
            // {appId:"12",mode:"a"}; a null value is written as "null" inside quotes.
            sb.append(trim).append(key).append(":\"").append(configs.get(key)).append("\"");
            trim = ",";
        }        
        sb.append("}");
        
        return sb.toString();
    }
    
    @Override
    public String toString() 
    {
        StringBuilder sb = new StringBuilder();
        
        for (String key : configs.keySet()) 
        {
            // One key=value pair per line, each ending in a newline; an empty map gives an empty
            // string.
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }        
        
        return sb.toString();
    }
}
