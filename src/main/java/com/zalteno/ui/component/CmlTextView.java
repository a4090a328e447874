package com.zalteno.ui.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalteno.lcdui.ColorInfo;
import com.zalteno.lcdui.ILinkListener;
import com.zalteno.lcdui.Link;
import com.zalteno.util.TagUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * TextView that removes link and dagoda tags from its text and makes each tagged text clickable.
 */
public class CmlTextView extends TextView
{
	private String _message_text=""; // message text
	private String _message_attached_folder=""; // attached folder
	private ILinkListener _listener=null;

	public CmlTextView(final Context aContext)
	{
		super(aContext);
	}

	public CmlTextView(final Context aContext,final AttributeSet aAttribute)
	{
		super(aContext,aAttribute);
	}

	public CmlTextView(final Context aContext,final AttributeSet aAttribute,final int aDefineStyle)
	{
		super(aContext,aAttribute,aDefineStyle);
	}

	@Override
	public void setText(final CharSequence aText,final TextView.BufferType aType)
	{
		// Every setText call lands here; the BufferType is ignored and a text that is not a String
		// throws ClassCastException.
		this.setCmlMessage((String)(aText));
	}

	@Override
	public String getText()
	{
		// Returns the text with link tags removed, not the displayed Spannable.
		return _message_text;
	}

	public void setCmlMessage(final String aMessage)
	{
		// load message text.

		_message_text=aMessage;

		// parse links in message.

		final Link[] links=this.parseLinksInLoadedMessage();

		// Built after parsing, so span positions refer to the text with the tags removed.
		final Spannable spannable_string=Spannable.Factory.getInstance().newSpannable(_message_text);

		for(final Link link : links)
		{
			spannable_string.setSpan(new CmlClickableSpan(link),link.getTextStartIndexInOriginalContent(),link.getTextEndIndexInOriginalContent(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		super.setText(spannable_string,TextView.BufferType.SPANNABLE);
		// Without LinkMovementMethod the ClickableSpans receive no clicks.
		super.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setLinkListener(final ILinkListener aListener)
	{
		_listener=aListener;
	}

	public void setCmlResourceFolder(final String aFolderPath)
	{
		_message_attached_folder=aFolderPath;
	}

	/**
	 * Parse links in the loaded message and remove the link tags from it, the loaded message MUST not be null
	 */
	private Link[] parseLinksInLoadedMessage()
	{
		// Links are collected in text order; each position counts characters after earlier tags
		// were removed.
		final Vector links=new Vector();
		int start_idx=0;

		while(true)
		{
			// find '<'

			start_idx=_message_text.indexOf("<",start_idx);

			if(start_idx<0)
				break;

			// check 'link'

			final int link_tag_idx=_message_text.indexOf("link",start_idx);

			if(link_tag_idx<0&&_message_text.indexOf("dagoda",start_idx)<0)
				break;

			// any character other than space between '<' and 'link' means the tag at '<' is another tag

			for(int m=start_idx+1;m<link_tag_idx;m++)
			{
				if(_message_text.charAt(m)!=' ')
				{
					break;
				}
			}

			// check '>'

			int end_idx=_message_text.indexOf(">",start_idx);

			if(end_idx<0)
			{
				// No '>' after this '<', so skip one character and search again.
				start_idx++;

				continue;
			}

			String tag_content=_message_text.substring(start_idx,end_idx+1);
			final Hashtable attribute_collection=new Hashtable();

			try
			{
				// parse static link tag

				final String tag_name=TagUtil.parseTag(tag_content,attribute_collection);

				// check if tag_name is link

				if(tag_name.equals("link")||tag_name.equals("dagoda"))
				{
					// a tag ended with '/>' has no link text and no closing tag.

					if(!tag_content.endsWith("/>"))
					{
						final String link_end_tag="/"+tag_name;
						final int text_start=end_idx+1;
						int text_end=-1;
						int right_matched_idx=-1;

						// find '/tag_name'

						int left_matched_idx=_message_text.indexOf(link_end_tag,text_start);

						// find '</tag_name>'

						while(left_matched_idx>=0)
						{
							// scan '>'

							boolean right_matched=false;

							// Spaces may sit between the closing tag name and '>', as in "</link
							// >".
							for(int m=left_matched_idx+link_end_tag.length();m<_message_text.length();m++)
							{
								if(_message_text.charAt(m)=='>')
								{
									// find '>'

									right_matched=true;
									right_matched_idx=m;

									break;
								}

								if(_message_text.charAt(m)!=' ')
								{
									//
									// all invalid character except space, means not matched
									//

									break;
								}
							}

							if(!right_matched)
							{
								//
								// un-matched, scan next
								//

								left_matched_idx=_message_text.indexOf(link_end_tag,left_matched_idx+link_end_tag.length());

								continue;
							}

							// scan '<'

							boolean left_matched=false;

							// Spaces may likewise sit between '<' and the closing tag name, but
							// only after the link text starts.
							for(int m=left_matched_idx-1;m>=text_start;m--)
							{
								if(_message_text.charAt(m)=='<')
								{
									//
									// '<', find matched '</tag_name>'
									//

									left_matched=true;
									left_matched_idx=m;

									break;
								}

								if(_message_text.charAt(m)!=' ')
								{
									//
									// no space character between '<' and '/tag_name', invalid tag
									//

									break;
								}
							}

							if(left_matched)
							{
								text_end=left_matched_idx;

								break;
							}

							// no '<', scan next

							left_matched_idx=_message_text.indexOf(link_end_tag,left_matched_idx+link_end_tag.length());
						}

						// Length of the closing tag, e.g. '<' at 20 and '>' at 26 give 7; used
						// only when a closing tag was found.
						final int link_end_length=right_matched_idx-left_matched_idx+1;

						// check if find

						if(text_end>=0)
						{
							// insert static link tag

							tag_content=tag_content+_message_text.substring(text_start,text_end+link_end_length);

							// For "a<link x>go</link>" parsed as link, the link gets start 1 and
							// end 3, and the text becomes "ago".
							final Link link=new Link(tag_content,tag_name,attribute_collection,_message_text.substring(text_start,text_end),start_idx,text_end-text_start+start_idx,this._message_attached_folder);

							link.setFocusFontColor(new ColorInfo(0xff6400));
							link.setNormalFontColor(new ColorInfo(0xc8ffc8));
							link.setVisible(true);
							links.addElement(link);

							// remove link tag definition from message, and compute position

							_message_text=_message_text.substring(0,start_idx)+_message_text.substring(text_start,text_end)+_message_text.substring(text_end+link_end_length);

							// compute new process position

							end_idx=text_end-text_start+start_idx-1; // process next character after the link text.
						}
					}
					else
					{
						// dynamic link tag

						final Link link=new Link(tag_content,tag_name,attribute_collection,"",start_idx,start_idx,this._message_attached_folder);

						link.setFocusFontColor(new ColorInfo(0xff6400));
						link.setNormalFontColor(new ColorInfo(0xc8ffc8));
						link.setVisible(true);
						links.addElement(link);

						// remove link tag definition from message, and compute position

						_message_text=_message_text.substring(0,start_idx)+_message_text.substring(end_idx+1);

						// continue right where the removed tag was.

						end_idx=start_idx-1;
					}
				}

				// Without a closing tag the opening tag stays in the text and scanning resumes
				// after its '>'.
				start_idx=end_idx+1;
			}
			catch(Exception exception)
			{
				// Any exception while handling a tag skips one character and scanning goes on.
				start_idx++;
			}
		}

		final Link result[]=new Link[links.size()];

		for(int m=0;m<links.size();m++)
		{
			result[m]=(Link)links.elementAt(m);
		}

		return result;
	}

	private class CmlClickableSpan extends ClickableSpan
	{
		private Link	link;

		public CmlClickableSpan(final Link alink)
		{
			link=alink;
		}

		@Override
		public void updateDrawState(final TextPaint ds)
		{
			// Set before super, which paints the span in linkColor.
			ds.linkColor=0xffff0000;
			super.updateDrawState(ds);
		}

		@Override
		public void onClick(final View aView)
		{
			// A listener receives every click; otherwise only links whose type is neither audio
			// nor video and that carry a good attribute open with ACTION_VIEW.
			if(CmlTextView.this._listener!=null)
			{
				CmlTextView.this._listener.onLinkSelected(link);
			}
			else if(!(link.getLinkAttribute("type")!=null&&link.getLinkAttribute("type").equals("audio")))
			{
				if(!(link.getLinkAttribute("type")!=null&&link.getLinkAttribute("type").equals("video")))
				{
					if(link.getLinkAttribute("good")!=null)
					{
						final Uri uri=Uri.parse(link.getLinkAttribute("good"));
						final Intent it=new Intent(Intent.ACTION_VIEW,uri);
						try
						{
							CmlTextView.this.getContext().startActivity(it);
						}
						catch(ActivityNotFoundException exception)
						{
							// no application handles this address.
						}
					}
				}
			}
		}
	}
}
