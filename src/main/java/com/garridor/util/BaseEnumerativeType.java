/*
 * Base for typesafe constants that register each instance by identifier in a per-class registry,
 * keyed by runtime class name, and serialize only that identifier. readResolve looks the
 * identifier up again, so a deserialized object is replaced by the registered instance.
 */
package com.garridor.util;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseEnumerativeType implements Serializable
{
	protected BaseEnumerativeType(String identifier)
	{
		this.identifier = identifier;

		Map classConstants;
		// The outer map is a plain HashMap, so finding or creating a class's map happens under one
		// lock.
		synchronized(classConstantsMap)
		{
			classConstants = (Map)classConstantsMap.get(getClass().getName());
			if(classConstants==null)
			{
				classConstants = Collections.synchronizedMap(new HashMap(10));
				classConstantsMap.put(getClass().getName(), classConstants);
			}
		}
		// putIfAbsent keeps the registered constant when a duplicate is rejected.
		if(classConstants.putIfAbsent(identifier, this)!=null)
			throw new IllegalArgumentException("Duplicate identifier name: "+identifier);
	}

	public String toString()
	{
		return identifier;
	}

	private void  writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(identifier);
	}
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
	{
		identifier = (String)in.readObject();
	}
	/**
	 * Handing back the registered instance lets deserialized constants be compared with ==.
	 */
	protected Object readResolve() throws ObjectStreamException
	{
		Map  classConstants;
		synchronized(classConstantsMap)
		{
			classConstants =(Map) classConstantsMap.get(getClass().getName());
		}
		Object ret = classConstants.get(identifier);
		if(ret==null)
			throw new InvalidObjectException("Unrecognized constant identifier: "+identifier);
		return ret;
	}

	private static final Map classConstantsMap = new HashMap();
	private String identifier;
}
