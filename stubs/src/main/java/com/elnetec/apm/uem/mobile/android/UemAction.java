// Stand-in for the missing part of the monitoring SDK: a timed action with an optional parent,
// the base of the lifecycle actions (LcAction) and the automatic "Loading ..." actions
// (AutoUemAction).
package com.elnetec.apm.uem.mobile.android;

public class UemAction
{
	protected final String name;
	protected final UemAction parent;
	protected long startTime;
	/** 0 while the action is open. */
	protected long endTime = 0;

	protected UemAction(String name, UemAction parent, long startTime)
	{
		this.name = name;
		this.parent = parent;
		this.startTime = startTime;
	}

	/** True only for the automatic actions the agent opens itself. */
	public boolean isInternalAutoAction()
	{
		return false;
	}

	public UemAction getParentAction()
	{
		return parent;
	}
}
