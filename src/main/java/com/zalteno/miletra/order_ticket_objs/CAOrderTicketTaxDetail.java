/*
 * Stores one tax line as four strings and supports copying through set, plus an XML-style
 * rendering. Copies made by the copy constructor or clone do not depend on the source, since the
 * fields are immutable Strings.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketTaxDetail implements Serializable
{
	private String _set_id;
	private String _item;
	private String _description;
	private String _amount;

	public CAOrderTicketTaxDetail()
	{
		super();
	}

	public CAOrderTicketTaxDetail(CAOrderTicketTaxDetail aObject)
	{
		super();

		this.set(aObject);
	}

	/**
	 * A null source leaves the fields unchanged, so copying from null gives all four fields as
	 * null.
	 */
	public void set(CAOrderTicketTaxDetail aObject)
	{
		if (!(aObject == null)) {
			_set_id = aObject._set_id;
			_item = aObject._item;
			_description = aObject._description;
			_amount = aObject._amount;
		}
	}

	public Object clone()
	{
		CAOrderTicketTaxDetail result = new CAOrderTicketTaxDetail(this);

		return result;
	}

	public String getSetId()
	{
		return _set_id;
	}

	public void setSetId(String aSetId)
	{
		_set_id = aSetId;
	}

	public String getItem()
	{
		return _item;
	}

	public void setItem(String aItem)
	{
		_item = aItem;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String aDescription)
	{
		_description = aDescription;
	}

	public String getAmount()
	{
		return _amount;
	}

	public void setAmount(String aAmount)
	{
		_amount = aAmount;
	}

	/**
	 * The output is four elements in field order, and an unset field prints as null, for example
	 * <Amount>null</Amount>.
	 */
	public String toString()
	{
		String set_id_xml = "<SetId>" + _set_id + "</SetId>";
		String item_xml = "<Item>" + _item + "</Item>";
		String description_xml = "<Description>" + _description + "</Description>";
		String amount_xml = "<Amount>" + _amount + "</Amount>";
		String result = "<CAOrderTicketTaxDetail>" + set_id_xml + item_xml + description_xml + amount_xml + "</CAOrderTicketTaxDetail>";

		return result;
	}
}
