/*
 * Wraps a set of SOAP calls for browsing, ordering and paying for in-flight shopping items. Each
 * public call checks connectivity, fills a per-operation XML template from EShoppingSoapRequest
 * with the service language and XML-escaped arguments, and sends it asynchronously through
 * StreamsHttpRequest. The success and failure callbacks parse the reply with EmsReader, read the
 * Status node and report back through Listener on the UI thread of the supplied Activity. The
 * field _request holds the most recently started request, so cancel() only reaches that one. Each
 * call replaces it, and each callback clears it when the request finishes.
 */
package com.miletra.cimobile.service;

import android.app.Activity;
import android.content.Context;

import com.miletra.cimobile.defs.EShoppingSoapRequest;
import com.miletra.cimobile.model.EShoppingDataInstance;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppResource;
import com.zalteno.miletra.apps.R;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-call state apart from the latest request, so one instance can issue several calls
 * in a row. Each call's listener and activity are captured by its own callbacks rather than stored
 * in fields.
 */
public class EShoppingService {

  private static final String TAG = "EShoppingService";
  /**
   * Points at the request started by the latest public call, since each call overwrites it before
   * sending. Callbacks set it back to null when they finish, so cancel() afterwards finds nothing
   * to cancel.
   */
  private StreamsHttpRequest _request;
  /**
   * Used for the fallback error text, for the language code sent in every request, and for
   * reaching EShoppingDataInstance when passenger data is saved.
   */
  private Context _context = null;
  /**
   * Loaded once in the constructor and passed to onFailed whenever a reply cannot be read or the
   * transport itself fails. In those cases the server gives no description of its own.
   */
  private String _default_error_message = null;

  /**
   * Receives the outcome of one call. Status code 0 marks local failures: no network, an
   * unreadable reply, a transport failure or a missing result node. Other codes come from the
   * server's StatusCode.
   */
  public interface Listener {
    void onFailed(int statusCode, final String msg);
    void onSucceed(final Object aData);
  }

  /**
   * Reads the default error string at construction, so the context must already be able to resolve
   * resources. A null context fails here, before any request is made.
   */
  public EShoppingService(Context aContext) {
    _context = aContext;
    _default_error_message = _context.getString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
  }

  /**
   * Returns a new service on every call and does not share one. A request started on one instance
   * cannot be cancelled through another.
   */
  public static EShoppingService getInstance(Context aContext) {
    return new EShoppingService(aContext);
  }

  /**
   * Fetches categories for the given flight date. The date is escaped and sent as is, with no
   * default applied when it is empty, unlike getParts.
   */
  public void getCategory(final Activity aActivity,
                          final Listener aListener,
                          String aFltDate) {
    EShoppingService.Listener listener = aListener;
    // When there is no connection, onFailed runs immediately on the caller's thread, not through
    // runOnUiThread. No request is created and _request keeps its previous value.
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    // Index 0 selects this operation's URL, SOAP action and template. The indexes used across the
    // class run from 0 to 9, one per public operation.
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(0);
    // The arguments fill the template's placeholders by position, with the language first and then
    // the flight date. Changing their order or number must match a change to the template at index
    // 0.
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aFltDate));

    DebugLogger.println(TAG, "Start process getCategory request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);
    final EShoppingService.Listener _aListener = aListener;

    // Both callbacks are attached to the request before sendAsynchronousRequest() is called at the
    // end of the method. Each callback reads the response through the captured local request, not
    // through the field that a later call may replace.
    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    // Runs when the transport reports success. That only means a raw response arrived; the
    // business result is decided below from the StatusCode in the reply.
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println(TAG, "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        // A null return means the raw text could not be parsed as XML, and that case is handled
        // first so the later node lookups always have a tree to search.
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        // An unreadable reply is reported with code 0 and the default message, and no success
        // result is built.
        if(resultXml == null) {
          DebugLogger.println(TAG, "[getCategory] response parsing failed");
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        // These defaults stay in place when GetCategoryResult is absent. The call then reports
        // onFailed(0, "") because 0 never matches the success code.
        int status_code = 0;
        String status_desc = "";
        if(resultXml!=null) {
          // Searches the parsed tree by element name, so the result element is found wherever the
          // SOAP envelope nests it.
          EmsNode nodeResponse = resultXml.searchNodeByName("GetCategoryResult");
          if(nodeResponse!=null) {
            DebugLogger.println(TAG, "GetCategoryResult: " + nodeResponse);
            EmsNode nodeStatus = nodeResponse.getChild("Status");
            // StatusCode is read as an int and StatusDesc as text with an empty default. Both come
            // from the Status child of the result node.
            status_code = nodeStatus.getChildValueInt("StatusCode");
            status_desc = nodeStatus.getChildValue("StatusDesc", "");
            // Guards against a null description as well, so listeners always receive a non-null
            // string.
            if(status_desc==null) {
              status_desc = "";
            }
            // The success payload is this map. status_code is boxed to an Integer, status_desc is
            // a String, and result is the whole EmsNode, which listeners read for the category
            // data.
            result.put("status_code", status_code);
            result.put("status_desc", status_desc);
            result.put("result", nodeResponse);
          }
        }

        DebugLogger.println(TAG, "[getCategory] status_code: " + status_code);
        DebugLogger.println(TAG, "[getCategory] status_desc: " + status_desc);

        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // Only StatusCode 999 counts as success here. For example, a reply carrying 999 calls
          // onSucceed with the map, while 998 or a missing node (code 0) calls onFailed with that
          // code and its description.
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            // The callback may run off the UI thread, so listener calls are posted to the
            // activity. Listeners can then touch views directly.
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                DebugLogger.println(TAG, "[getCategory] onFailed start calling.");
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
            return;
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        // Clearing the field marks the request as finished, so a later cancel() does nothing.
        _request = null;
      }
    };

    // Runs when the transport layer fails, for example on a connection error. No reply is parsed,
    // so the listener gets code 0 with the default message.
    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          DebugLogger.println(TAG, "[getCategory] failedCallback start calling.");
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    // Sending comes last so that both callbacks are already attached if the request finishes
    // quickly.
    _request.sendAsynchronousRequest();
  }

  /**
   * Searches parts by flight date, category, brand number, part number, price range and keyword.
   * The result node of GetPartsResult goes to the listener under the key "result".
   */
  public void getParts(final Activity aActivity,
                       final Listener aListener,
                       String aFltDate,
                       String aCategory,
                       String aBrandNumber,
                       String aPartNumber,
                       int aMinPrice,
                       int aMaxPrice,
                       String aKeyword) {
    EShoppingService.Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(1);
    // A null or blank date, including one with only spaces, is replaced with today's date. Other
    // text values are sent as given, even when empty.
    if(aFltDate==null || aFltDate.trim().length()==0) {
      //set to default: date
      DebugLogger.println(TAG, "[getParts] Detect aFltDate is empty string, set to default date( today");
      // Formats the current device time in the default time zone as a four-digit year, two-digit
      // month and two-digit day with no separators.
      SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd");
      Date curDate = new Date();
      aFltDate = sdFormat.format(curDate);
    }
    // Eight arguments fill template 1 in this order: language, date, category, brand, part number,
    // minimum price, maximum price and keyword. The prices are ints and are passed unescaped,
    // since digits and a sign cannot alter the markup.
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aFltDate),
            escapeXml(aCategory),
            escapeXml(aBrandNumber),
            escapeXml(aPartNumber),
            aMinPrice,
            aMaxPrice,
            escapeXml(aKeyword));
    DebugLogger.println(TAG, "Start process GetParts request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        if(resultXml!=null) {
          // Looks up the result element for this operation. If it is absent, the status stays at 0
          // and the listener receives onFailed(0, "").
          EmsNode nodeResponse = resultXml.searchNodeByName("GetPartsResult");
          if(nodeResponse!=null) {
            DebugLogger.println(TAG, "GetPartsResult: " + nodeResponse);
            EmsNode nodeStatus = nodeResponse.getChild("Status");
            status_code = nodeStatus.getChildValueInt("StatusCode");
            status_desc = nodeStatus.getChildValue("StatusDesc", "");
            if(status_desc==null) {
              status_desc = "";
            }
            result.put("status_code", status_code);
            result.put("status_desc", status_desc);
            result.put("result", nodeResponse);
          }
        }

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);


        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // As in getCategory, 999 is the only success code. Anything else, including a zero left
          // by a missing node, is reported through onFailed with the server's description.
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;

            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
            return;
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Convenience form that sends an empty flight date. The empty string is escaped to itself and
   * fills the date placeholder.
   */
  public void getBrand(final Activity aActivity,
                       final Listener aListener) {
    getBrand(aActivity, aListener, "");
  }

  /**
   * Fetches brands for a flight date through template index 2. Parsing and reporting follow the
   * same steps as getCategory, with GetBrandResult as the result element.
   */
  public void getBrand(final Activity aActivity,
                       final Listener aListener,
                       String aFltDate) {
    EShoppingService.Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    // Index 2 holds this operation's URL, action and a template taking the language and the date.
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(2);
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aFltDate));
    DebugLogger.println(TAG, "Start process GetBrand request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        if(resultXml!=null) {
          // The log label below names the category result, but the node read here is
          // GetBrandResult.
          EmsNode nodeResponse = resultXml.searchNodeByName("GetBrandResult");
          if(nodeResponse!=null) {
            DebugLogger.println(TAG, "GetCategoryResult: " + nodeResponse);
            EmsNode nodeStatus = nodeResponse.getChild("Status");
            status_code = nodeStatus.getChildValueInt("StatusCode");
            status_desc = nodeStatus.getChildValue("StatusDesc", "");
            if(status_desc==null) {
              status_desc = "";
            }
            result.put("status_code", status_code);
            result.put("status_desc", status_desc);
            result.put("result", nodeResponse);
          }
        }

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);

        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
            return;
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Requests a price for the given flight date. aPrice is a string, not a number, so it is escaped
   * like the other text arguments.
   */
  public void getACPrice(final Activity aActivity,
                         final Listener aListener,
                         String aFltDate,
                         String aPrice) {
    Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(3);
    // Template 3 takes three values in order: language, date and price text.
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aFltDate),
            escapeXml(aPrice));
    DebugLogger.println(TAG, "Start process GetACPrice request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        // resultXml is known to be non-null here because the null case returned above, so no
        // second check is made before searching.
        EmsNode nodeResponse = resultXml.searchNodeByName("GetACPriceResult");
        if(nodeResponse!=null) {
          DebugLogger.println(TAG, "GetCategoryResult: " + nodeResponse);
          EmsNode nodeStatus = nodeResponse.getChild("Status");
          status_code = nodeStatus.getChildValueInt("StatusCode");
          status_desc = nodeStatus.getChildValue("StatusDesc", "");
          if(status_desc==null) {
            status_desc = "";
          }
          result.put("status_code", status_code);
          result.put("status_desc", status_desc);
          result.put("result", nodeResponse);
        }

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);

        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // Success again requires exactly 999. For example, a reply with StatusCode 999 delivers
          // the map, while any other value delivers that value and StatusDesc to onFailed.
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
            return;
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Looks up a passenger by locator and first and last name. When the reply carries a PNR element,
   * it is stored through EShoppingDataInstance as a side effect.
   */
  public void getPaxInfo(final Activity aActivity,
                         final Listener aListener,
                         String aPaxLocator,
                         String aPaxFName,
                         String aPaxLName) {
    Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(4);
    // Template 4 takes the language, the locator, the first name and the last name, each escaped.
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aPaxLocator),
            escapeXml(aPaxFName),
            escapeXml(aPaxLName));
    DebugLogger.println(TAG, "Start process getPaxInfo request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        if(resultXml!=null) {
          EmsNode nodeResponse = resultXml.searchNodeByName("GetPaxInfoResult");
          if(nodeResponse!=null) {
            DebugLogger.println(TAG, "GetPaxInfoResponse: " + nodeResponse);
            EmsNode nodeStatus = nodeResponse.getChild("Status");
            status_code = nodeStatus.getChildValueInt("StatusCode");
            status_desc = nodeStatus.getChildValue("StatusDesc", "");
            if(status_desc==null) {
              status_desc = "";
            }
            result.put("status_code", status_code);
            result.put("status_desc", status_desc);
            result.put("result", nodeResponse);
            // The PNR node is saved as soon as it is present, before the status code is checked. A
            // reply with a PNR but a code other than 999 still updates the stored data and then
            // reports failure.
            if(nodeResponse.getChild("PNR")!=null) {
              // Uses the constructor's context to reach the data instance and passes the activity
              // for the save. The call runs on whatever thread delivers the callback.
              EShoppingDataInstance.instance(_context).savePnrData(aActivity, nodeResponse.getChild("PNR"));
            }
          }
        }

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // The listener learns the outcome only after the save above has been attempted, so a
          // success handler can read the stored PNR data.
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
            return;
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Fetches news using only the language code. It calls aListener directly in the no-network case,
   * unlike the other methods, which first copy it to a local.
   */
  public void getNews(final Activity aActivity, final Listener aListener) {
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      aListener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(5);
    // Template 5 has a single placeholder, the language code.
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage());
    DebugLogger.println(TAG, "Start process getNews request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        // A missing GetNewsResult leaves code 0 and an empty description, so the listener receives
        // onFailed(0, "").
        EmsNode nodeResponse = resultXml.searchNodeByName("GetNewsResult");

        if(nodeResponse!=null) {
          EmsNode nodeStatus = nodeResponse.getChild("Status");
          status_code = nodeStatus.getChildValueInt("StatusCode");
          status_desc = nodeStatus.getChildValue("StatusDesc", "");
          if(status_desc==null) {
            status_desc = "";
          }
          result.put("status_code", status_code);
          result.put("status_desc", status_desc);
          result.put("result", nodeResponse);
        }


        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
            return;
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Places an order for one passenger segment, identified by locator, itinerary sequence and
   * passenger sequence, with the order details.
   */
  public void insertOrders(final Activity aActivity,
                           final Listener aListener,
                           String aPaxLocator,
                           String aItinerarySeqNumber,
                           String aPaxSeqNumber,
                           String aOrderDetails) {
    Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(6);
    // The six template arguments are, in order: language, locator, itinerary sequence, passenger
    // sequence, order details and the fixed text "ANDROID".
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aPaxLocator),
            escapeXml(aItinerarySeqNumber),
            escapeXml(aPaxSeqNumber),
            aOrderDetails,
            "ANDROID");
    DebugLogger.println(TAG, "Start process insertOrders request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        // Reads InsertOrdersResult; the log label below names a different response but prints this
        // node.
        EmsNode nodeResponse = resultXml.searchNodeByName("InsertOrdersResult");
        if(nodeResponse!=null) {
          DebugLogger.println(TAG, "GetPaxInfoResponse: " + nodeResponse);
          EmsNode nodeStatus = nodeResponse.getChild("Status");
          status_code = nodeStatus.getChildValueInt("StatusCode");
          status_desc = nodeStatus.getChildValue("StatusDesc", "");
          if(status_desc==null) {
            status_desc = "";
          }
          result.put("status_code", status_code);
          result.put("status_desc", status_desc);
          result.put("result", nodeResponse);
        }

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {

          // Order calls use a different success code: only 899 leads to onSucceed. For example, a
          // reply with 999 is reported through onFailed(999, desc) here, though the same code
          // means success in the lookup calls.
          if (899 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Changes an existing order, identified by locator, itinerary sequence and the order number
   * aPonoNumber, using new order details.
   */
  public void updateOrders(final Activity aActivity,
                           final Listener aListener,
                           String aPaxLocator,
                           String aItinerarySeqNumber,
                           String aPonoNumber,
                           String aOrderDetails) {
    Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    // Template 7 follows the same argument layout as insertOrders, except that the third value is
    // the order number and not the passenger sequence.
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(7);
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aPaxLocator),
            escapeXml(aItinerarySeqNumber),
            escapeXml(aPonoNumber),
            aOrderDetails,
            "ANDROID");
    DebugLogger.println(TAG, "Start process updateOrders request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        int status_code = 0;
        String status_desc = "";
        EmsNode nodeResponse = resultXml.searchNodeByName("UpdateOrdersResult");
        if(nodeResponse!=null) {
          DebugLogger.println(TAG, "GetPaxInfoResponse: " + nodeResponse);
          EmsNode nodeStatus = nodeResponse.getChild("Status");
          status_code = nodeStatus.getChildValueInt("StatusCode");
          status_desc = nodeStatus.getChildValue("StatusDesc", "");
          if(status_desc==null) {
            status_desc = "";
          }
          result.put("status_code", status_code);
          result.put("status_desc", status_desc);
          result.put("result", nodeResponse);
        }

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);

        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // As in insertOrders, only StatusCode 899 is success, and any other value, including 0
          // for a missing result node, goes to onFailed.
          if (899 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Removes an order identified by locator, itinerary sequence, the aSsrSeqNumber value and the
   * order number, and appends "ANDROID" as the last template value.
   */
  public void deleteOrders(final Activity aActivity,
                           final Listener aListener,
                           String aPaxLocator,
                           String aItinerarySeqNumber,
                           String aSsrSeqNumber,
                           String aPonoNumber) {
    Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    // Template 8 takes six values: language, locator, itinerary sequence, aSsrSeqNumber, order
    // number and "ANDROID", all but the last escaped.
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(8);
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aPaxLocator),
            escapeXml(aItinerarySeqNumber),
            escapeXml(aSsrSeqNumber),
            escapeXml(aPonoNumber),
            "ANDROID");
    DebugLogger.println(TAG, "Start process deleteOrders request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }


        EmsNode nodeResponse = resultXml.searchNodeByName("DeleteOrdersResult");
        // Unlike the lookup calls, a missing DeleteOrdersResult is treated like an unreadable
        // reply. The listener gets code 0 with the default message instead of an empty
        // description.
        if(nodeResponse == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }
        DebugLogger.println(TAG, "GetPaxInfoResponse: " + nodeResponse);
        EmsNode nodeStatus = nodeResponse.getChild("Status");
        // Status fields are read straight from the result node here, since the early return above
        // ensures the node exists.
        int status_code = nodeStatus.getChildValueInt("StatusCode");
        String status_desc = nodeStatus.getChildValue("StatusDesc", "");
        if(status_desc==null) {
          status_desc = "";
        }
        result.put("status_code", status_code);
        result.put("status_desc", status_desc);
        result.put("result", nodeResponse);

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);

        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // Deletion succeeds only on StatusCode 802. For example, 899, the success code for
          // insert and update, is reported here through onFailed(899, desc).
          if (802 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    _request.sendAsynchronousRequest();
  }

  /**
   * Asks the server for a credit token for one order, identified by locator, itinerary sequence
   * and order number. The token data stays inside the result node handed to onSucceed.
   */
  public void getCreditToken(final Activity aActivity,
                             final Listener aListener,
                             String aPaxLocator,
                             String aItinerarySeqNumber,
                             String aPonoNumber) {
    Listener listener = aListener;
    if (!NetworkUtil.checkInternetConnection(aActivity)) {
      listener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
      return;
    }
    EShoppingSoapRequest.Setting setting = EShoppingSoapRequest.getSetting(9);
    // Template 9 takes the language, the locator, the itinerary sequence and the order number, in
    // that order.
    String request_str = String.format(setting.REQUEST_XML,
            getServiceLanguage(),
            escapeXml(aPaxLocator),
            escapeXml(aItinerarySeqNumber),
            escapeXml(aPonoNumber));

    // This is the only operation that also logs the target URL before sending.
    DebugLogger.println(TAG, "url: " + setting.URL);
    DebugLogger.println(TAG, "Start process [getCreditToken] request");
    DebugLogger.println(TAG, "Requet xml:" + request_str);

    final EShoppingService.Listener _aListener = aListener;

    _request = StreamsHttpRequest.sampleSoapRequest(setting.URL, setting.ACTION, request_str);
    final StreamsHttpRequest request = _request;
    _request.succeedCallback = new Runnable() {
      public void run() {

        DebugLogger.println( "succeed: " + request.responseRaw);
        final Map<String, Object> result = new HashMap<String, Object>();
        EmsNode resultXml = EmsReader.readXmlFromString(request.responseRaw);

        if(resultXml == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }

        // As in deleteOrders, a missing GetCreditTokenResult fails with code 0 and the default
        // message rather than falling through with an empty status.
        EmsNode nodeResponse = resultXml.searchNodeByName("GetCreditTokenResult");
        if(nodeResponse == null) {
          final EShoppingService.Listener listener = _aListener;
          if (listener != null) {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(0, _default_error_message);
              }
            });
          }
          _request = null;
          return;
        }
        DebugLogger.println(TAG, "Response: " + nodeResponse);
        EmsNode nodeStatus = nodeResponse.getChild("Status");
        int status_code = nodeStatus.getChildValueInt("StatusCode");
        String status_desc = nodeStatus.getChildValue("StatusDesc", "");
        if(status_desc==null) {
          status_desc = "";
        }
        result.put("status_code", status_code);
        result.put("status_desc", status_desc);
        result.put("result", nodeResponse);

        DebugLogger.println(TAG, "status_code: " + status_code);
        DebugLogger.println(TAG, "status_desc: " + status_desc);
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          // Success here is again StatusCode 999, the same as in the lookup calls. The order calls
          // use 899 and 802 instead.
          if (999 != status_code) {
            final int final_status_code = status_code;
            final String final_status_desc = status_desc;
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onFailed(final_status_code, final_status_desc);
              }
            });
          } else {
            aActivity.runOnUiThread(new Runnable() {
              public void run() {
                listener.onSucceed(result);
              }
            });
          }
        }
        _request = null;
      }
    };

    _request.failedCallback = new Runnable() {
      public void run() {
        final EShoppingService.Listener listener = _aListener;
        if (listener != null) {
          aActivity.runOnUiThread(new Runnable() {
            public void run() {
              listener.onFailed(0, _default_error_message);
            }
          });
        }
        _request = null;
      }
    };
    // Once sent, this request is the one that cancel() reaches until another call replaces it or a
    // callback clears it.
    _request.sendAsynchronousRequest();
  }

  /**
   * Replaces the five XML special characters with entities so a value cannot alter the request
   * markup. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
   */
  private static String escapeXml(String aValue) {
    // Null input gives null output, so a null argument reaches String.format unchanged instead of
    // causing an exception here.
    if (aValue == null) {
      return null;
    }
    // The builder starts at the input's length and grows as needed. Each escaped character adds
    // between three and five characters, for example from a single ampersand to five.
    StringBuilder sb = new StringBuilder(aValue.length());
    for (int i = 0; i < aValue.length(); i++) {
      char c = aValue.charAt(i);
      // Checks one character at a time, so an existing entity such as &amp; in the input is
      // escaped again to &amp;amp;.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        // All other characters, including non-ASCII letters and control characters, are copied
        // through unchanged.
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Supplies the first template value for every request. The code is read again from the context
   * on each call, so a language change takes effect on the next request.
   */
  public String getServiceLanguage() {
    String languageCode = AppLanguage.getLanguageCodeType1(_context);
    DebugLogger.println(TAG, "Language: " + languageCode);
    return languageCode;
  }

  /**
   * Cancels only the request stored in _request, which is the one started by the latest call on
   * this instance, and does nothing when no request is pending. What a cancelled request does with
   * its callbacks is up to StreamsHttpRequest.
   */
  public void cancel() {
    if(_request!=null) {
      _request.cancel();
    }
  }
}
