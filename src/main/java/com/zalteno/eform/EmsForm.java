/*
 * Wraps a form node. Getters and setters read and write string, int and boolean attributes under
 * EmsDefs keys. Six section getters find the form's named children by element name and call
 * createChild when one is missing. Each caches its node in a field and re-checks it against
 * getChild on every call, so a replaced child is picked up. Reads can change the form: getFormId
 * and getMessageId migrate a legacy key, and the section getters may add children. The type is
 * fixed: getType returns form, setType ignores its input, and onWriteStart writes form into the
 * type attribute.
 */
package com.zalteno.eform;

import com.zalteno.eform.base.EmsNode;

public class EmsForm extends EmsRow
	{
	/**
	 * Each field is null until its getter first runs. After that the getter returns the same node
	 * while it is still the current child, and looks in the children again when it is not.
	 */
	private EmsNode mStyles = null;
	private EmsNode mPage = null;
	private EmsNode mResponse = null;
	private EmsNode mOperation = null;
	private EmsNode mSignOff = null;
	private EmsNode mAttach = null;

	/**
	 * Names the node EmsDefs.FORM; clone builds its copy through this constructor.
	 */
	public EmsForm()
		{
		super(EmsDefs.FORM);
		}

	public EmsForm(final EmsNode aNode)
		{
		super(aNode);
		}

	public EmsForm(final String aName)
		{
		super(aName);
		}

	@Override
	public EmsNode clone()
		{
		// The copy starts from a fresh form and takes whatever set carries over from this node.
		// Its cached section fields start null and are looked up again on first use.
		final EmsNode node = new EmsForm();
		node.set(this);

		return node;
		}

	public final String getFormId()
		{
		// If formId is absent but message_id has a value, the value is moved: it is written as
		// formId and message_id is removed, so later reads take the first branch. Example:
		// message_id=A leaves formId=A with no message_id and returns A. If both reads yield null,
		// it returns null and changes nothing.
		String form_id = getAttribute(EmsDefs.ATTR_FORM_ID);
		if (form_id == null)
			{
			// Move a legacy message_id attribute over to formId
			form_id = getAttribute(EmsDefs.ATTR_MESSAGE_ID);
			if (form_id != null)
				{
				setAttribute(EmsDefs.ATTR_FORM_ID, form_id);
				removeAttribute(EmsDefs.ATTR_MESSAGE_ID);
				}
			}

		return form_id;
		}

	/**
	 * Writes formId only. An existing message_id stays stored but is no longer read once formId is
	 * set.
	 */
	public final void setFormId(final String aMessageId)
		{
		setAttribute(EmsDefs.ATTR_FORM_ID, aMessageId);
		}

	/**
	 * Behaves exactly as getFormId, including the move from message_id to formId.
	 */
	@Deprecated
	public final String getMessageId()
		{
		String form_id = getAttribute(EmsDefs.ATTR_FORM_ID);
		if (form_id == null)
			{
			// Move a legacy message_id attribute over to formId
			form_id = getAttribute(EmsDefs.ATTR_MESSAGE_ID);
			if (form_id != null)
				{
				setAttribute(EmsDefs.ATTR_FORM_ID, form_id);
				removeAttribute(EmsDefs.ATTR_MESSAGE_ID);
				}
			}

		return form_id;
		}

	/**
	 * Writes formId, not message_id.
	 */
	@Deprecated
	public final void setMessageId(final String aMessageId)
		{
		setAttribute(EmsDefs.ATTR_FORM_ID, aMessageId);
		}

	public final String getCategory()
		{
		return getAttribute(EmsDefs.ATTR_CATEGORY);
		}

	public final void setCategory(final String aCategory)
		{
		setAttribute(EmsDefs.ATTR_CATEGORY, aCategory);
		}

	public final String getBox()
		{
		return getAttribute(EmsDefs.ATTR_BOX);
		}

	public final void setBox(final String aBox)
		{
		setAttribute(EmsDefs.ATTR_BOX, aBox);
		}

	public final String getCreatedDate()
		{
		return getAttribute(EmsDefs.ATTR_CREATED_DATE);
		}

	public final void setCreatedDate(final String aCreatedDate)
		{
		setAttribute(EmsDefs.ATTR_CREATED_DATE, aCreatedDate);
		}

	public final String getRepliedDate()
		{
		return getAttribute(EmsDefs.ATTR_REPLIED_DATE);
		}

	public final void setRepliedDate(final String aRepliedDate)
		{
		setAttribute(EmsDefs.ATTR_REPLIED_DATE, aRepliedDate);
		}

	public final String getAlteredDate()
		{
		return getAttribute(EmsDefs.ATTR_ALERTED_DATE);
		}

	public final void setAlteredDate(final String aAlteredDate)
		{
		setAttribute(EmsDefs.ATTR_ALERTED_DATE, aAlteredDate);
		}

	public final String getExpiredDate()
		{
		return getAttribute(EmsDefs.ATTR_EXPIRED_DATE);
		}

	public final void setExpiredDate(final String aExpiredDate)
		{
		setAttribute(EmsDefs.ATTR_EXPIRED_DATE, aExpiredDate);
		}

	public final String getReceivedDate()
		{
		return getAttribute(EmsDefs.ATTR_RECEIVED_DATE);
		}

	public final void setReceivedDate(final String aReceivedDate)
		{
		setAttribute(EmsDefs.ATTR_RECEIVED_DATE, aReceivedDate);
		}

	public final String getOwner()
		{
		return getAttribute(EmsDefs.ATTR_OWNER);
		}

	public final void setOwner(final String aOwner)
		{
		setAttribute(EmsDefs.ATTR_OWNER, aOwner);
		}

	public final String getSender()
		{
		return getAttribute(EmsDefs.ATTR_SENDER);
		}

	public final void setSender(final String aSender)
		{
		setAttribute(EmsDefs.ATTR_SENDER, aSender);
		}

	public final String getReceiver()
		{
		return getAttribute(EmsDefs.ATTR_RECEIVER);
		}

	public final void setReceiver(final String aReceiver)
		{
		setAttribute(EmsDefs.ATTR_RECEIVER, aReceiver);
		}

	public final String getReplier()
		{
		return getAttribute(EmsDefs.ATTR_REPLIER);
		}

	public final void setReplier(final String aReplier)
		{
		setAttribute(EmsDefs.ATTR_REPLIER, aReplier);
		}

	/**
	 * Stored as an int attribute. EmsBox's priority sorts compare these numbers, and
	 * EmsDefs.PRIORITY holds labels for 0 to 2.
	 */
	public final int getPriority()
		{
		return getAttributeInt(EmsDefs.ATTR_PRIORITY);
		}

	public final void setPriority(final int aPriority)
		{
		setAttribute(EmsDefs.ATTR_PRIORITY, aPriority);
		}

	public final String getLatitude()
		{
		return getAttribute(EmsDefs.ATTR_LATITUDE);
		}

	public final void setLatitude(final String aLatitude)
		{
		setAttribute(EmsDefs.ATTR_LATITUDE, aLatitude);
		}

	public final String getLongitude()
		{
		return getAttribute(EmsDefs.ATTR_LONGITUDE);
		}

	public final void setLongitude(final String aLongitude)
		{
		setAttribute(EmsDefs.ATTR_LONGITUDE, aLongitude);
		}

	public final boolean isResponsed()
		{
		return getAttributeBoolean(EmsDefs.ATTR_RESPONSED);
		}

	public final void setResponsed(final boolean isResponsed)
		{
		setAttribute(EmsDefs.ATTR_RESPONSED, isResponsed);
		}

	public final boolean isRead()
		{
		return getAttributeBoolean(EmsDefs.ATTR_READ);
		}

	public final void setRead(final boolean isRead)
		{
		setAttribute(EmsDefs.ATTR_READ, isRead);
		}

	public final String getProxy()
		{
		return getAttribute(EmsDefs.ATTR_PROXY);
		}

	public final void setProxy(final String aProxy)
		{
		setAttribute(EmsDefs.ATTR_PROXY, aProxy);
		}

	public final EmsNode getStyles()
		{
		// When a node is cached, getChild runs twice; the first call only checks that the cache is
		// still the current Style child. Otherwise createChild is called with null attributes and
		// its result is cached as returned. The five section getters below repeat this reuse,
		// re-find, create pattern.
		if (mStyles == null || getChild(EmsDefs.FORM_STYLES) != mStyles)
			{
			mStyles = getChild(EmsDefs.FORM_STYLES);
			}

		if (mStyles == null)
			{
			mStyles = createChild(EmsDefs.FORM_STYLES, null);
			}

		return mStyles;
		}

	public final EmsNode getPage()
		{
		if (mPage == null || getChild(EmsDefs.FORM_PAGE) != mPage)
			{
			mPage = getChild(EmsDefs.FORM_PAGE);
			}

		if (mPage == null)
			{
			mPage = createChild(EmsDefs.FORM_PAGE, null);
			}

		return mPage;
		}

	public final EmsNode getSignOff()
		{
		if (mSignOff == null || getChild(EmsDefs.FORM_SIGNOFF) != mSignOff)
			{
			mSignOff = getChild(EmsDefs.FORM_SIGNOFF);
			}

		if (mSignOff == null)
			{
			mSignOff = createChild(EmsDefs.FORM_SIGNOFF, null);
			}

		return mSignOff;
		}

	public final EmsNode getOperation()
		{
		if (mOperation == null || getChild(EmsDefs.FORM_OPERATION) != mOperation)
			{
			mOperation = getChild(EmsDefs.FORM_OPERATION);
			}

		if (mOperation == null)
			{
			mOperation = createChild(EmsDefs.FORM_OPERATION, null);
			}

		return mOperation;
		}

	public final EmsNode getResponse()
		{
		if (mResponse == null || getChild(EmsDefs.FORM_RESPONSE) != mResponse)
			{
			mResponse = getChild(EmsDefs.FORM_RESPONSE);
			}

		if (mResponse == null)
			{
			mResponse = createChild(EmsDefs.FORM_RESPONSE, null);
			}

		return mResponse;
		}

	public final EmsNode getAttach()
		{
		if (mAttach == null || getChild(EmsDefs.FORM_ATTACH) != mAttach)
			{
			mAttach = getChild(EmsDefs.FORM_ATTACH);
			}

		if (mAttach == null)
			{
			mAttach = createChild(EmsDefs.FORM_ATTACH, null);
			}

		return mAttach;
		}

	/**
	 * Returns form no matter what the stored type attribute holds.
	 */
	@Override
	public String getType()
		{
		return EmsDefs.TYPE_FORM;
		}

	/**
	 * Ignores its argument, so getType keeps returning form.
	 */
	@Override
	public void setType(final String aType)
		{
		}

	/**
	 * Overwrites any type attribute with form each time this hook runs, so the stored attribute
	 * agrees with getType.
	 */
	@Override
	public void onWriteStart()
		{
		setAttribute(EmsDefs.ATTR_TYPE, EmsDefs.TYPE_FORM);
		}

	/**
	 * Stored as a boolean attribute under passwordRequired, read back by isPasswordRequired.
	 */
	public void setPasswordRequired(final boolean isPasswordRequired)
		{
		setAttribute(EmsDefs.ATTR_PASSWORD_REQUIRED, isPasswordRequired);
		}

	public boolean isPasswordRequired()
		{
		return getAttributeBoolean(EmsDefs.ATTR_PASSWORD_REQUIRED);
		}
	}
