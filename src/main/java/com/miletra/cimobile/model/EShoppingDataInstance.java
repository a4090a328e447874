/*
 * Holds one process-wide shopping session: the passenger booking data (PNR), the chosen itinerary,
 * category and part, the ordered items for that itinerary, an editable cart and the search fields.
 * Booking and part data are stored as XML strings in the "data" SharedPreferences under "PNR" and
 * "PART", read back by the constructor and written by savePnrData and the part-lookup callbacks.
 * The selected SsrKzdf is resolved lazily from the pax info and the selected itinerary, and the
 * cart is seeded as a clone of its KzdfDetails. Cart and order entries are matched by PartNumber,
 * ignoring case.
 */
package com.miletra.cimobile.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.miletra.cimobile.service.EShoppingService;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.miletra.apps.R;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.ui.component.ImageLoader;
import com.zalteno.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class EShoppingDataInstance
{
	private static final String TAG = "EShoppingDataInstance";
	/**
	 * Indexes into _search_condition; initSearchCondition sizes that array to exactly these four
	 * slots.
	 */
	public static final int SEARCH_FILED_NUMBER = 0;
	public static final int SEARCH_FILED_BRAND = 1;
	public static final int SEARCH_FILED_PRICE = 2;
	public static final int SEARCH_FILED_KEYWORD = 3;
	
	
	private static EShoppingDataInstance _instance = null;
	private Context _context = null;
	private EmsNode _selected_category = null;
	private EmsNode _selected_part = null;
	private EmsNode _pax_info = null;
	private EmsNode _selected_itinerary = null;
	private EmsNode _selected_ssr_kzdf = null;
	private EmsNode _cart_list = null;
	private boolean _is_login = false;
	private String[] _search_condition = null;
	
	ImageLoader mLoader = null;
	
	/**
	 * Part records fetched by savePartData, persisted under "PART" and looked up by
	 * searchPartData; null until loaded or first fetched.
	 */
	EmsNode _cache_part_data = null;
	
	/**
	 * Restores search fields, booking and part cache in that order, so a new instance starts with
	 * whatever was last persisted.
	 */
	public EShoppingDataInstance( Context aContext  )
	{
		_context = aContext;
		initSearchCondition();
		loadPnrData();
		loadPartData();
		
	}
	
	/**
	 * Lazy singleton: the context is used only when an instance is created, so later callers'
	 * contexts are ignored.
	 */
	public static EShoppingDataInstance instance( Context aContext )
	{
		if(  _instance == null  )
			_instance = new EShoppingDataInstance( aContext );
		return _instance;
	}
	
	public void setSelectedCategory( EmsNode aEmsNode )
	{
		_selected_category = aEmsNode;
	}
	
	public EmsNode getSelectedCategory()
	{
		return _selected_category;
	}
	
	public void setSelectedPart( EmsNode aEmsNode )
	{
		_selected_part = aEmsNode;
	}
	
	public EmsNode getSelectedPart()
	{
		return _selected_part;
	}
	
	/**
	 * Logging out drops the shared reference, so the next instance() call builds a fresh object
	 * and reloads persisted data.
	 */
	public void setLogin( boolean aValue )
	{
		_is_login = aValue;
		
		// 當登出時，自己reset
		if( !aValue )
			_instance = null;
		
	}
	
	public boolean isLogin()
	{
		return _is_login;
	}
	
	/**
	 * Clears selections and cart only; pax info, login flag, search fields and part cache survive.
	 */
	public void release()
	{
		_selected_category = null;
		_selected_part = null;
		_selected_itinerary = null;
		_selected_ssr_kzdf = null;
		_cart_list = null;
	}
	
	// Memory 暫存 ：PaxInfo
	public void setPaxInfo( EmsNode aNode )
	{
		_pax_info = aNode;
	}
	
	public EmsNode getPaxInfo()
	{
		return _pax_info;
	}
	
	/**
	 * Finds the SsrKzdf entry whose ItinerarySeqNumber equals the selected itinerary's and stores
	 * price totals on it. Needs _pax_info with an SsrKzdf child whenever an itinerary is selected.
	 * Example: one line with PartPrice 100, Discount 10, PartQty 2 gives amount_1 200, amount_2
	 * 20, amount_3 180.
	 */
	private void resolveSsrKzdf()
	{
		if( _selected_itinerary != null )
		{
			// 比對Itinenary SeqNumber取得適用的SsrKzdf
			String ItinerarySeqNumber = _selected_itinerary.getChildValue( "ItinerarySeqNumber" );
			EmsNode node_list = _pax_info.getChild( "SsrKzdf" );
			int size = node_list.getChildSize();
			for( int i=0;i<size;i++ )
			{
				EmsNode node = node_list.getChild( i );
				if( node.getChildValue( "ItinerarySeqNumber" ).equals( ItinerarySeqNumber ) )
				{
					// 計算金額
					EmsNode details = node.getChild( "KzdfDetails" );
					// Reuses size for the inner loop; safe because the break below leaves the
					// outer loop right after.
					size = details.getChildSize();
					// 原始價格
					int amount_1 = 0;
					// 折扣
					int amount_2 = 0;
					for( int j=0;j<size;j++ )
					{
						EmsNode part = details.getChild( j );
						int PartQty = Integer.parseInt( part.getChildValue( "PartQty", "0" ) );
						// A missing PartPrice or Discount yields "", which Integer.parseInt
						// rejects with NumberFormatException.
						amount_1 += Integer.parseInt( part.getChildValue( "PartPrice", "" ) ) * PartQty;
						amount_2 += Integer.parseInt( part.getChildValue( "Discount", "" ) ) * PartQty;
					}
					// 扣除折扣後金額
					int amount_3 = amount_1 - amount_2;
					putChild( node, "amount_1", String.valueOf( amount_1 ) );
					putChild( node, "amount_2", String.valueOf( amount_2 ) );
					putChild( node, "amount_3", String.valueOf( amount_3 ) );
					_selected_ssr_kzdf = node;
					break;
				}
			}
		}
	}
	
	/**
	 * Updates the named child if present, else appends one, so repeated resolution does not
	 * duplicate amount_* children.
	 */
	private static void putChild( EmsNode aNode, String aName, String aValue )
	{
		EmsNode child = aNode.getChild( aName );
		if( child != null )
			child.setValue( aValue );
		else
			aNode.addChild( aName, aValue );
	}
	
	/**
	 * Stays null if no itinerary is selected or none matches; each call then retries the lookup.
	 */
	public EmsNode getSelectedSsrKzdf()
	{
		if( _selected_ssr_kzdf == null )
			resolveSsrKzdf();
		return _selected_ssr_kzdf;
	}
	
	/**
	 * Returns the live KzdfDetails node, so edits to it change the selected SsrKzdf directly.
	 */
	public EmsNode getOrders()
	{
		
		return getSelectedSsrKzdf() == null ? null : getSelectedSsrKzdf().getChild( "KzdfDetails" );
	}
	
	public void setSelectedSsrKzdf( EmsNode aNode )
	{
		_selected_ssr_kzdf = aNode;
	}

	/**
	 * Forces the next getSelectedSsrKzdf to re-match and recompute the amount_* totals.
	 */
	public void clearSelectedSsrKzdf( )
	{
		_selected_ssr_kzdf = null;
	}
	
	public void selectedItinerary( EmsNode aNode )
	{
		_selected_itinerary = aNode;
	}
	
	public EmsNode selectedItinerary( )
	{
		return _selected_itinerary;
	}
	
	/**
	 * Replaces, not adds to, the quantity of an entry with the same PartNumber; otherwise gives
	 * aNode a PartQty child and appends it. A null cart is first seeded from the orders.
	 */
	public boolean updateToCart( EmsNode aNode, String aAmount )
	{
		DebugLogger.println( TAG, "updateToCart: " + aNode );
		if( getCartList() == null )
			initCartList();
		
		// 修正，cart list的元素客製化: tag name
		
		aNode.setName( "clsKzdfDetails" );
		
		if( isPartNumberExist( getCartList(), aNode.getChildValue( "PartNumber", "" ) ) != null)
		{
			int size = _cart_list.getChildSize();
			
			for(int i=0;i<size;i++)
			{
				EmsNode node = _cart_list.getChild( i );
				if( node.getChildValue( "PartNumber", "" ).equalsIgnoreCase( aNode.getChildValue( "PartNumber", "" ) ) )
				{
					node.getChild( "PartQty" ).setValue(  aAmount );
					DebugLogger.println( TAG, "update Node in Cart: " + node );
					return true;
				}
			}
		}
		else
		{
			aNode.addChild( "PartQty", aAmount );
			DebugLogger.println( TAG, "add Node in Cart: " + aNode );
			getCartList().addChild( aNode );
			return true;
		}
		return false;
	}
	
	/**
	 * Scans a clone to find the index, then removes that index from the live list; returning right
	 * after keeps the index valid. Throws if no SsrKzdf is selected.
	 */
	public boolean deleteToOrders( String aPartNumber )
	{
		DebugLogger.println( TAG, "deleteToOrders: " + aPartNumber );
		EmsNode nodes = getSelectedSsrKzdf().getChild( "KzdfDetails" ).clone();
		int size = nodes.getChildSize();
		for(int i=0;i<size;i++)
		{
			EmsNode node = nodes.getChild( i );
			if( node.getChildValue( "PartNumber", "" ).equalsIgnoreCase( aPartNumber ) )
			{
				getSelectedSsrKzdf().getChild( "KzdfDetails" ).removeChild( i );
				DebugLogger.println( TAG, "Delete Node in Orders: " + node );
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only aNode's PartNumber is used for matching; aNode itself is not inserted. amount_* totals
	 * are not recalculated here.
	 */
	public boolean updateToOrders( EmsNode aNode, String aAmount )
	{
		DebugLogger.println( TAG, "updateToOrders, amount: " + aAmount + ", " + aNode );
		
		// 修正，orders list的元素客製化: tag name
		
		aNode.setName( "clsKzdfDetails" );
		EmsNode nodes = getSelectedSsrKzdf().getChild( "KzdfDetails" );
		int size = nodes.getChildSize();
		for(int i=0;i<size;i++)
		{
			EmsNode node = nodes.getChild( i );
			if( node.getChildValue( "PartNumber", "" ).equalsIgnoreCase( aNode.getChildValue( "PartNumber", "" ) ) )
			{
				node.getChild( "PartQty" ).setValue(  aAmount );
				DebugLogger.println( TAG, "update Node in Orders: " + node );
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same clone-then-remove-by-index pattern as deleteToOrders, applied to the cart.
	 */
	public boolean deleteToCart( String aPartNumber )
	{
		DebugLogger.println( TAG, "deleteToCart: " + aPartNumber );
		if( getCartList() == null )
			initCartList();
		EmsNode cart_list = getCartList().clone();
		int size = cart_list.getChildSize();
		for(int i=0;i<size;i++)
		{
			EmsNode node = cart_list.getChild( i );
			if( node.getChildValue( "PartNumber", "" ).equalsIgnoreCase( aPartNumber ) )
			{
				getCartList().removeChild( i );
				DebugLogger.println( TAG, "Delete Node in Cart: " + node );
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts an empty cart, unlike initCartList which copies the current orders.
	 */
	public void initCart(  )
	{
		DebugLogger.println( TAG, "initCarting..." );
		_cart_list = new EmsNode( "KzdfDetails" );
	}
	
	/**
	 * aIndex must be one of the SEARCH_FILED_* values (0 to 3), otherwise the array access throws.
	 */
	public void setSearchCondition( int aIndex, String aValue )
	{
		if( _search_condition == null )
			initSearchCondition();
		_search_condition[aIndex] = aValue;
	}
	
	public String getSearchCondition( int aIndex )
	{
		if( _search_condition == null )
			initSearchCondition();
		return _search_condition[aIndex];
	}
	
	private void initSearchCondition()
	{
		_search_condition = new String[4];
		_search_condition[SEARCH_FILED_NUMBER] = "";
		_search_condition[SEARCH_FILED_BRAND] = "";
		_search_condition[SEARCH_FILED_PRICE] = "";
		_search_condition[SEARCH_FILED_KEYWORD] = "";
	}
	
	/**
	 * Keeps the first eight characters of FltDepDate; a shorter value makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getFltDate()
	{
		if( selectedItinerary() == null  )
			return null;
		String value = selectedItinerary().getChildValue( "FltDepDate", "" );
		value = value.substring( 0, 4 )  + value.substring( 4, 6 ) + value.substring( 6, 8 );
		DebugLogger.println( TAG, value  );
		return value;
	}
	
	/**
	 * Returns the first child whose PartNumber matches ignoring case, or null for a null parent or
	 * no match.
	 */
	public EmsNode isPartNumberExist( EmsNode aNode, String aPartNumber )
	{
		if( aNode != null )
		{
			int size = aNode.getChildSize();
			for(int i=0;i<size;i++)
			{
				EmsNode node = aNode.getChild( i );
				if( node.getChildValue( "PartNumber", "" ).equalsIgnoreCase( aPartNumber ) )
				{
					DebugLogger.println( TAG, "Node in Cart" );
					return node;
				}
			}
			return null;
		}
		
		return null;
	}
	
	/**
	 * True when the upper-cased PartNumber contains "XA" or "XB" anywhere, e.g. "abxa12" becomes
	 * "ABXA12" and matches.
	 */
	public boolean isWine( EmsNode aNode )
	{
		 return aNode.getChildValue( "PartNumber", "" ).toUpperCase().lastIndexOf( "XA" ) != -1
		    || aNode.getChildValue( "PartNumber", "" ).toUpperCase().lastIndexOf( "XB" ) != -1;
	}
	
	public EmsNode getCartList(){ return _cart_list; }

	/**
	 * Reads orders through the shared instance and clones them, so cart edits stay separate from
	 * the orders until written back.
	 */
	public void initCartList()
	{
		DebugLogger.println( TAG, "[initCartList]" );
		// 載入carting阿
		EmsNode orders = instance( _context ).getOrders();
		_cart_list = orders != null ? orders.clone() : new EmsNode( "KzdfDetails" ) ;
	}
	
	/**
	 * Sums PartPrice times PartQty, treating missing values as 0; e.g. 150×2 plus 80×1 gives 380.
	 */
	public int getCartTotalPrice()
	{
		if( _cart_list == null )
			initCartList();
		int int_price = 0;
		int size = _cart_list.getChildSize();
		for( int i=0;i<size;i++ )
		{
			int_price += Integer.parseInt( _cart_list.getChild( i ).getChildValue( "PartPrice", "0" ) ) * Integer.parseInt( _cart_list.getChild( i ).getChildValue( "PartQty", "0" ) );
		}
		return int_price;
	}
	
	/**
	 * Builds "PartNumber,PartQty,PartPrice" entries joined by ";", e.g. "A1,2,150;B2,1,80",
	 * skipping entries with an empty PartNumber. Requires a non-null cart.
	 */
	public String getOrderDetailsFromCart()
	{
		String order_detail = "";
		ArrayList<EmsNode> list = new ArrayList<EmsNode>();
		int size = getCartList().getChildSize();
		for(int i=0;i<size;i++)
		{
			EmsNode node = _cart_list.getChild( i );
			list.add( node );
		}
		 size = list.size();
		for(int i=0;i<size;i++)
		{
			EmsNode node = list.get( i );
			if( node.getChildValue( "PartNumber", "" ).length() != 0 )
			{
				if( order_detail.length() != 0 )
					order_detail += ";";
				order_detail += node.getChildValue( "PartNumber", "" ) + "," + node.getChildValue( "PartQty", "" ) + "," + node.getChildValue( "PartPrice", "" );
			}
		}
		return order_detail;
	}
	
	/**
	 * Same format from the selected orders without skipping empty part numbers; returns "" when
	 * nothing is selected.
	 */
	public String getOrderDetails()
	{
		String order_detail = "";
		if( getSelectedSsrKzdf() == null )
			return order_detail;
		int size = getSelectedSsrKzdf().getChild( "KzdfDetails" ).getChildSize();
		
		for( int i=0;i<size;i++ )
		{
			EmsNode node = getSelectedSsrKzdf().getChild( "KzdfDetails" ).getChild( i );
			order_detail += node.getChildValue( "PartNumber", "" ) + "," + node.getChildValue( "PartQty", "" ) + "," + node.getChildValue( "PartPrice", "" );
			if( i != size - 1 )
				order_detail += ";";
		}
		return order_detail;
	}
	
	/**
	 * Same format for any node's children; null gives "".
	 */
	public static String getOrderDetails( EmsNode aNode )
	{
		String order_detail = "";
		if( aNode == null )
			return order_detail;
		int size = aNode.getChildSize();
		
		for( int i=0;i<size;i++ )
		{
			EmsNode node = aNode.getChild( i );
			order_detail += node.getChildValue( "PartNumber", "" ) + "," + node.getChildValue( "PartQty", "" ) + "," + node.getChildValue( "PartPrice", "" );
			if( i != size - 1 )
				order_detail += ";";
		}
		return order_detail;
	}
	
	/**
	 * Persists only bookings with at least one SsrKzdf entry, then replaces the in-memory pax info
	 * and starts fetching part details for every ordered item.
	 */
	public void savePnrData( Activity aActivity, EmsNode aNode )
	{
		DebugLogger.println( TAG, "[savePnrData]: " + aNode );
		if( aNode.getChild( "SsrKzdf" ) == null )
		{
			return;
		}
		if( aNode.getChild( "SsrKzdf" ).getChildSize() == 0 )
			return;
		SharedPreferences settting = _context.getSharedPreferences( "data", Activity.MODE_PRIVATE );
		settting.edit().putString( "PNR", aNode.toString() ).commit();
		_pax_info = aNode;
		savePartData( aActivity );
	}
	
	public void loadPnrData()
	{
		DebugLogger.println( TAG, "[loadPnrData] start" );
		SharedPreferences settting = _context.getSharedPreferences( "data", Activity.MODE_PRIVATE );
		// The default "<PNR/>" parses to a node with no children, so with nothing stored _pax_info
		// keeps its current value.
		String data = settting.getString( "PNR", "<PNR/>" );
		EmsNode pnr = EmsReader.readXmlFromString( data );
		if( pnr.getChildSize() != 0 )
		{
			_pax_info = pnr;
			DebugLogger.println( TAG, "[loadPnrData]load success :" + _pax_info );
		}
		DebugLogger.println( TAG, "[loadPnrData] end" );
	}
	
	public void loadPartData()
	{
		DebugLogger.println( TAG, "[loadPartData]" );
		SharedPreferences settting = _context.getSharedPreferences( "data", Activity.MODE_PRIVATE );
		// Same fallback as loadPnrData: an empty "<PART/>" leaves _cache_part_data untouched.
		String data = settting.getString( "PART", "<PART/>" );
		EmsNode part = EmsReader.readXmlFromString( data );
		if( part.getChildSize() != 0 )
		{
			_cache_part_data = part;
			DebugLogger.println( TAG, "[loadPartData]load success :" + _cache_part_data );
		}
		DebugLogger.println( TAG, "[loadPartData] end" );
	}
	
	/**
	 * Joins carrier and number, e.g. "AB" and "123" give "AB123".
	 */
	public static String getFlightNumber( EmsNode aNode )
	{
		return aNode.getChildValue( "FltCarriar", "" ) + aNode.getChildValue( "FltNumber", "" );
	}
	
	/**
	 * A null cart is rebuilt from the orders on the next updateToCart, deleteToCart or
	 * getCartTotalPrice.
	 */
	public void clearCarList()
	{
		_cart_list = null;
	}
	
	/**
	 * The loop does not break, so with duplicate sequence numbers the last match is returned.
	 * Requires pax info with an ItineraryInfo child.
	 */
	public EmsNode findClsItinerary( String aItinerarySeqNumber )
	{
		DebugLogger.println( TAG, "[findItineraryInfo] start" );
		DebugLogger.println( TAG, "[findItineraryInfo] aItinerarySeqNumber: " + aItinerarySeqNumber );
		EmsNode find  = null;
		EmsNode nodes = getPaxInfo().getChild( "ItineraryInfo" );
		int size = nodes.getChildSize();
		for( int i=0;i<size;i++ )
		{
			EmsNode node = nodes.getChild( i );
			if( node.getChildValue( "ItinerarySeqNumber","" ).equalsIgnoreCase( aItinerarySeqNumber ) )
			{
				find = node;
				DebugLogger.println( TAG, "[findItineraryInfo] found" );
			}
		}
		DebugLogger.println( TAG, "[findItineraryInfo] end" );
		return find;
	}
	
	/**
	 * For each ordered part whose itinerary is found, sends one part lookup with its own listener.
	 * On success the first "Parts" child has its two picture links passed to the image loader and
	 * is added to the part cache, which is rewritten to "PART".
	 */
	public void savePartData( final Activity aActivity )
	{
		DebugLogger.println( TAG, "[savePartData] start" );
		// Created once and shared by every callback, with a 230×170 dip target size.
		if( mLoader == null )
			mLoader = new ImageLoader( _context, "eshopping" + File.separator + "temp", Util.convertDipToPixel( _context, 230.0F ), Util.convertDipToPixel( _context, 170.0F ), true );
		final EmsNode node_list = _pax_info.getChild( "SsrKzdf" );
		
		for( int i = 0; i < node_list.getChildSize(); i++ )
		{
			final EmsNode KzdfDetails = node_list.getChild( i ).getChild( "KzdfDetails" );
			final String ItinerarySeqNumber = node_list.getChild( i ).getChildValue( "ItinerarySeqNumber" );
			final EmsNode clsItinerary = findClsItinerary( ItinerarySeqNumber );
			if( clsItinerary != null )
			{
				for( int j = 0; j < KzdfDetails.getChildSize(); j++ )
				{
					final String PartNumber = KzdfDetails.getChild( j ).getChildValue( "PartNumber", "" );
					final EShoppingService.Listener lisetner = new EShoppingService.Listener()
					{
						// Kept per listener, so each part number has its own budget: attempts 1 to
						// 3 fail into a retry, the fourth failure stops, giving at most four
						// requests.
						private int retry_count = 0;

						@Override
						public void onSucceed( Object aResult )
						{
							DebugLogger.println( TAG, "[loadPartData] onSucceed" );
							@SuppressWarnings("unchecked")
							Map<String, Object> result = (Map<String, Object>)aResult;
							int status_code = (Integer)result.get( "status_code" );
							String status_desc = (String)result.get( "status_desc" );
							EmsNode node = (EmsNode)result.get( "result" );
							try
							{
								DebugLogger.println( TAG, node.toString( false ) );
								node = node.getChild( "Parts" ).getChild( 0 );
								String PartBPicLink = node.getChildValue( "PartBPicLink", "" );
								String PartSPicLink = node.getChildValue( "PartSPicLink", "" );
								// These ImageViews are never attached anywhere; the calls serve
								// only to have the loader fetch both images.
								ImageView image = new ImageView( _context );
								image.setTag( PartBPicLink );
								mLoader.DisplayImage( PartBPicLink, aActivity, image, R.drawable.white );
								image = new ImageView( _context );
								image.setTag( PartSPicLink );
								mLoader.DisplayImage( PartSPicLink, aActivity, image, R.drawable.white );
								if( _cache_part_data == null )
									_cache_part_data = new EmsNode();
								// 開始判斷這個partnumber是否已經有在內
								if( !_cache_part_data.containsChild( node ) )
									_cache_part_data.addChild( node );
								SharedPreferences settting = _context.getSharedPreferences( "data", Activity.MODE_PRIVATE );
								settting.edit().putString( "PART", _cache_part_data.toString() ).commit();
							}
							catch( Throwable aThrowable )
							{
								aThrowable.printStackTrace();
							}
						}
						
						@Override
						public void onFailed( int aErrorCode, String aErrorMessage )
						{
							// 開始retry
							DebugLogger.println( TAG, "[loadPartData] onFailed" );
							// Reissues the same request with this same listener, up to three times.
							if( ++retry_count <= 3 )
								loadPartData( aActivity, clsItinerary, PartNumber, this );
						}
					};
					loadPartData( aActivity, clsItinerary, PartNumber, lisetner );
				}
			}
		}
	}
	
	/**
	 * Only date and partNumber narrow the query; category, brand and keyword are empty and both
	 * prices are 0. With no itinerary the date is today as yyyyMMdd, otherwise the first eight
	 * characters of FltDepDate.
	 */
	private void loadPartData( Activity aActivity, EmsNode aClsItinerary, String partNumber, EShoppingService.Listener aListener )
	{
		DebugLogger.println( TAG, "loadPartData"  );
		
		EShoppingService service = EShoppingService.getInstance( aActivity );
		
		String category = "";
		String brandNumber = "";
		String keyword = "";
		int minPrice = 0;
		int maxPrice = 0;
		String fltDate;
		if( aClsItinerary == null )
		{
			DebugLogger.println( TAG, "[getParts] Detect aFltDate is empty string, set to default date( today" );
			SimpleDateFormat sdFormat = new SimpleDateFormat( "yyyyMMdd" );
			Date now = new Date();
			fltDate = sdFormat.format( now );
		}
		else
		{
			fltDate = aClsItinerary.getChildValue( "FltDepDate", "" );
			fltDate = fltDate.substring( 0, 4 ) + fltDate.substring( 4, 6 ) + fltDate.substring( 6, 8 );
		}
		
		service.getParts( aActivity, aListener, fltDate, category, brandNumber, partNumber, minPrice, maxPrice, keyword );
		
	}
	
	/**
	 * Returns the first cached part whose PartNumber matches ignoring case, or null; requires
	 * _cache_part_data to be non-null.
	 */
	public EmsNode searchPartData( String aPartNumber )
	{
		DebugLogger.println( TAG, "[searchPartData] start" );
		DebugLogger.println( TAG, "[searchPartData] search target partnumber: " + aPartNumber );
		EmsNode find = null;
		int size = _cache_part_data.getChildSize();
		for( int i=0;i<size;i++ )
		{
			EmsNode node = _cache_part_data.getChild( i );
			DebugLogger.println( TAG, "[searchPartData] node: " + node.toString( false ) );
			if( aPartNumber.equalsIgnoreCase( node.getChildValue( "PartNumber", "" ) ) )
			{
				find = node;
				DebugLogger.println( TAG, "[searchPartData] found ! ( " + find.toString( false ) );
				return find;
			}
		}
		return find;
	}
	
	/**
	 * Null-safe alternative to reading getPaxInfo().getChild("ItineraryInfo") directly: returns
	 * null when either level is missing.
	 */
	public EmsNode getItineraryInfo()
	{
		EmsNode node = null;
		
		DebugLogger.println( TAG, "[getItineraryInfo] start" );
		if( null == getPaxInfo() )
		{
			DebugLogger.println( TAG, "[getItineraryInfo] return null (null == getPaxInfo())" );
			node = null;
		}
		else if( null == getPaxInfo().getChild( "ItineraryInfo" ) )
		{
			DebugLogger.println( TAG, "[getItineraryInfo] return null( null == getPaxInfo().getChild( \"ItineraryInfo\" ) )" );
			node = null;
		}
		else
		{
			DebugLogger.println( TAG, "[getItineraryInfo] return getPaxInfo().getChild( \"ItineraryInfo\" )" );
			node = getPaxInfo().getChild( "ItineraryInfo" );
		}
		return node;
	}
}
