/*
 * Shared constants that name the XML elements, attribute keys and fixed attribute values of the
 * form model. They also cover store names, style keys, cache values, command and result codes,
 * priority labels and the date pattern. As interface fields, each is implicitly public, static and
 * final. The String and int ones are compile-time constants, inlined into every class that reads
 * them, so changing a value means recompiling those classes too.
 */
package com.zalteno.eform;

public interface EmsDefs
	{
	// =============================================================================

	public static final String DEFAULT_ROW_NAME = "Row";

	// =============================================================================

	public static final String FORM = "EmsForm";
	/**
	 * Child element names. EmsForm's getStyles, getPage, getResponse, getOperation, getSignOff and
	 * getAttach find or create children under these names. FORM is the name given by EmsForm's
	 * no-argument constructor.
	 */
	public static final String FORM_PAGE = "Page";
	public static final String FORM_STYLES = "Style";
	public static final String FORM_STYLE_ITEM = "StyleItem";
	public static final String FORM_ATTACH = "Attach";
	public static final String FORM_ATTACHE_ITEM = "AttachItem";
	public static final String FORM_RESPONSE = "Response";
	public static final String FORM_OPERATION = "Operation";
	public static final String FORM_SIGNOFF = "SignOff";

	/**
	 * Attribute keys as they appear in stored documents. The string value, not the constant name,
	 * is what is written and matched.
	 */
	public static final String ATTR_UUID = "uuid";
	public static final String ATTR_FORM_ID = "formId";
	/**
	 * Legacy key. EmsForm.getFormId and getMessageId copy its value to formId and remove it on the
	 * first read that finds no formId.
	 */
	public static final String ATTR_MESSAGE_ID = "message_id";
	public static final String ATTR_CATEGORY = "category";
	public static final String ATTR_OWNER = "owner";
	public static final String ATTR_RECEIVER = "receiver";
	public static final String ATTR_REPLIER = "replier";
	public static final String ATTR_SENDER = "sender";
	public static final String ATTR_SENDER_NICKNAME = "senderNickname";
	public static final String ATTR_CREATED_DATE = "createdDate";
	/**
	 * The stored key here is alteredDate, and ATTR_EXPIRED_DATE below stores expiredTime. Search
	 * documents by these values, not by the constant names.
	 */
	public static final String ATTR_ALERTED_DATE = "alteredDate";
	public static final String ATTR_REPLIED_DATE = "repliedDate";
	public static final String ATTR_EXPIRED_DATE = "expiredTime";
	/**
	 * EmsBox's sort hooks parse this attribute with DEFAULT_DATE_FORMAT to get a millisecond
	 * value.
	 */
	public static final String ATTR_RECEIVED_DATE = "receivedDate";
	/**
	 * Written as an int through EmsForm.setPriority and compared numerically by EmsBox's priority
	 * sorts.
	 */
	public static final String ATTR_PRIORITY = "priority";
	public static final String ATTR_LATITUDE = "latitude";
	public static final String ATTR_LONGITUDE = "longitude";
	public static final String ATTR_RESPONSED = "responsed";
	public static final String ATTR_READ = "read";
	public static final String ATTR_PROXY = "proxy";
	public static final String ATTR_BOX = "box";
	public static final String ATTR_PASSWORD_REQUIRED = "passwordRequired";
	public static final String ATTR_POLLING_TIME = "pollingtime";

	public static final String ATTR_ENABLE = "enable";
	public static final String ATTR_VISIBLE = "visible";
	public static final String ATTR_LINK = "link";
	public static final String ATTR_COMMAND = "command";

	public static final String ATTR_TYPE = "type";
	public static final String ATTR_HINT = "hint";
	public static final String ATTR_DETAIL = "detail";
	public static final String ATTR_FILTER = "filter";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_MODE = "mode";
	public static final String ATTR_SELECTED = "selected";
	public static final String ATTR_FILE = "file";
	public static final String ATTR_REQUIRED = "required";
	public static final String ATTR_STYLE = "style";
	public static final String ATTR_TARGET = "target";

	public static final String ATTR_URL = "url";
	public static final String ATTR_CACHE = "cache";
	public static final String ATTR_RESULT = "result";
	public static final String ATTR_SUCCEED = "succeed";

	public static final String ATTR_MD5 = "md5";
	public static final String ATTR_LENGTH = "length";
	public static final String ATTR_REMOVE_ATTRIBUTES = "removeAttributes";
	public static final String ATTR_CHECKSUM = "checksum";
	public static final String ATTR_CHECKSUM_TYPE = "checksumType";

	/**
	 * Values for the type attribute. EmsForm always reports TYPE_FORM from getType and writes it
	 * in onWriteStart.
	 */
	public static final String TYPE_FORM = "form";
	public static final String TYPE_PAGE = "page";
	public static final String TYPE_GROUP = "group";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_RADIO = "radio";
	public static final String TYPE_CHECK = "check";
	public static final String TYPE_SINGLE_FILE = "single_file";
	public static final String TYPE_MULTI_FILE = "multi_file";
	public static final String TYPE_EDIT = "edit";
	public static final String TYPE_DETAIL = "detail";
	public static final String TYPE_SIGNAUTRE = "signature";
	public static final String TYPE_LINK = "link";

	/**
	 * Values for the mode attribute. MODE_EDIT_TEXT has the same string as TYPE_TEXT, so the value
	 * alone does not tell which attribute it came from.
	 */
	public static final String MODE_EDIT_TEXT = "text";
	public static final String MODE_EDIT_NUMBER = "number";
	public static final String MODE_EDIT_PASSWORD = "password";
	public static final String MODE_EDIT_DATE = "date";
	public static final String MODE_LINK_PHONE = "phone";
	public static final String MODE_LINK_EMAIL = "email";
	public static final String MODE_LINK_HTTP = "http";
	public static final String MODE_LINK_ATTACH = "attach";

	public static final String ATTACH_TYPE_DOC = "doc";
	/**
	 * Built by concatenation at compile time, giving doc_doc, doc_xls, doc_ppt and doc_pdf. All
	 * four start with ATTACH_TYPE_DOC.
	 */
	public static final String ATTACH_TYPE_DOC_MS_DOC = ATTACH_TYPE_DOC + "_doc";
	public static final String ATTACH_TYPE_DOC_MS_XLS = ATTACH_TYPE_DOC + "_xls";
	public static final String ATTACH_TYPE_DOC_MS_PPT = ATTACH_TYPE_DOC + "_ppt";
	public static final String ATTACH_TYPE_DOC_PDF = ATTACH_TYPE_DOC + "_pdf";
	public static final String ATTACH_TYPE_VIDEO = "video";
	public static final String ATTACH_TYPE_AUDIO = "audio";
	public static final String ATTACH_TYPE_NONE = "none";

	/**
	 * Four distinct command codes, 0 to 3.
	 */
	public static final int COMMAND_NEW = 0;
	public static final int COMMAND_UPDATE = 1;
	public static final int COMMAND_DELETE = 2;
	public static final int COMMAND_REPLACE = 3;

	/**
	 * Result codes, with 0 meaning success.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED_NOT_EXISTS = 1;

	/**
	 * Value for the checksumType attribute.
	 */
	public static final String CHECKSUM_TYPE_MD5 = "MD5";

	// =============================================================================
	//
	// simple constants
	//
	// =============================================================================

	public static final String REMOVE_ATTR = "[![[removed]]]";
	/**
	 * Index i of this array holds the same string as PRIORITY_i. A priority from 0 to 2 can index
	 * it; any other int throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] PRIORITY = { "普通件", "急件", "最速件" };
	public static final String PRIORITY_0 = "普通件";
	public static final String PRIORITY_1 = "急件";
	public static final String PRIORITY_2 = "最速件";

	/**
	 * SimpleDateFormat pattern: four-digit year, month and day, then 24-hour time to the second,
	 * then a numeric zone offset for Z, such as -0500. Text in any other layout fails to parse.
	 */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

	// =============================================================================

	public static final String STORE = "EmsStore";
	/**
	 * Names of the boxes kept in the store.
	 */
	public static final String STORE_INBOX = "Inbox";
	public static final String STORE_RECEIVING = "Receiving";
	public static final String STORE_OUTBOX = "Outbox";
	public static final String STORE_STYLES = "Styles";
	public static final String STORE_SENT = "Sent";
	public static final String STORE_DRAFT = "Draft";

	/**
	 * Style names and keys; STYLE_DEFAULT is the default style's name.
	 */
	public static final String STYLE_DEFAULT = "default";
	public static final String STYLE_TITLE_BACKGROUND_COLOR = "titleBackgroundColor";
	public static final String STYLE_TITLE_TEXT_COLOR = "titleTextColor";
	public static final String STYLE_CONTENT_BACKGROUND_COLOR = "contentBackgroundColor";
	public static final String STYLE_CONTENT_TEXT_COLOR = "contentTextColor";
	public static final String STYLE_CONTENT_TEXT_LINK_COLOR = "contentTextLinkColor";

	/**
	 * Values for the cache attribute (ATTR_CACHE), spelled as stored.
	 */
	public static final String CACHE_NONE = "none";
	public static final String CACHE_ON_OPEN = "on_open";
	public static final String CACHE_IN_ADVENSE = "in_advense";

	// =============================================================================

	public static final String DETAIL_TITLE = "Title";
	}
