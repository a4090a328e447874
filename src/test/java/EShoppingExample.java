import android.app.Activity;

import com.miletra.cimobile.service.EShoppingService;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.miletra.apps.AppFixture;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the e-shopping API (mvn -B test -Dtest=EShoppingExample): a caller lists the categories on
 * sale on a flight, orders a part for a passenger of a booking, and cancels the order, against the back-end replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class EShoppingExample {

	private int _answers = 0;

	private EmsNode _result = null;

	/** Prints each answer: the status code and the result node the service hands over. */
	private final EShoppingService.Listener _printer = new EShoppingService.Listener() {
		public void onSucceed(Object aData) {
			Map<?, ?> data = (Map<?, ?>) aData;
			_result = (EmsNode) data.get("result");
			System.out.println(data.get("status_code") + " " + data.get("status_desc") + ": " + _result.getChild(1));
			_answers++;
		}

		public void onFailed(int aCode, String aMsg) {
			System.out.println(aCode + " " + aMsg);
			_answers++;
		}
	};

	private void waitForAnswer(int aCount) {
		AppFixture.waitFor("answer " + aCount, () -> _answers == aCount);
	}

	@Test
	public void listACategoryAndOrderAPart() throws Exception {
		AppFixture.backend(); // starts the back-end replacement and sets cimobile.server
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		EShoppingService shop = EShoppingService.getInstance(activity);
		shop.getCategory(activity, _printer, "20261220"); // categories on sale on a flight of 20 Dec 2026: 999
		waitForAnswer(1);
		shop.getParts(activity, _printer, "20261220", "C01", "", "", 0, 0, ""); // the parts of category C01
		waitForAnswer(2);
		// two of part P1001 at 2400 for passenger 1 of booking QX7P2K on its flight 1: 899 and the order's PONO number
		shop.insertOrders(activity, _printer, "QX7P2K", "1", "1", "P1001,2,2400");
		waitForAnswer(3);
		String pono = _result.getChildValue("PonoNumber"), ssr = _result.getChildValue("SsrSeqNumber");
		shop.getPaxInfo(activity, _printer, "QX7P2K", "MEI", "LIN"); // the booking with its orders
		waitForAnswer(4);
		// cancels it again (locator, itinerary, and the SSR and PONO numbers of the order): 802
		shop.deleteOrders(activity, _printer, "QX7P2K", "1", ssr, pono);
		waitForAnswer(5);
	}
}
