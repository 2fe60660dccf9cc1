package com.garridor.util;

/**
 * Base class for IProperty wrappers
 * 
 *
 */

public abstract class AbstractPropertyWrapper extends PropertyBase implements IProperty
{
	public void setBackingPropertyRoot(IProperty root)
	{
		backingPropertyRoot  = root;
	}

	/**
	 * The child wrapper holds no data of its own. It only records parent, label and index so that
	 * backingProperty can find its node on demand.
	 */
	public IProperty get(String label, int index)
	{
		AbstractPropertyWrapper ret = makeWrapper(label);
		ret.parent = this;
		ret.myName = label;
		ret.index = index;
		return ret;
	}


	public int countOf(String label)
	{
		return backingProperty().countOf(label);
	}

	public boolean exists(String label)
	{
		return backingProperty().exists(label);
	}

	public String getProperty(String name)
	{
		return backingProperty().getProperty(name);
	}

	public String getProperty(String name, String defaultValue)
	{
		return backingProperty().getProperty(name, defaultValue);
	}

	public boolean existsProperty(String name)
	{
		return backingProperty().existsProperty(name);
	}

	protected abstract AbstractPropertyWrapper makeWrapper(String label);
	

	/**
	 * Resolved on every call, so nothing is cached: a root returns its backing property, and a
	 * child asks its parent's backing property for its own label and index. A tree that has not
	 * loaded, with neither a root nor a parent set, reads as a blank one.
	 */
	protected IProperty backingProperty()
	{
		if (backingPropertyRoot != null)
			return backingPropertyRoot;

		if (parent != null)
			return parent.backingProperty().get(myName, index);

		return new IProperty.BlankProperty();
	}


	private AbstractPropertyWrapper parent;
	private String myName;
	private int index = 0 ;
	private IProperty backingPropertyRoot;

}
