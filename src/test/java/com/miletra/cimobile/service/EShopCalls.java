package com.miletra.cimobile.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalteno.eform.base.EmsNode;
import com.zalteno.miletra.apps.AppFixture;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

/** Test helper of the e-shopping tests: a caller's activity with the back-end replacement running, and one call waited for. */
public class EShopCalls {

	/** What the service's Listener reported: the status code and description, and on success the result node. */
	public static class Answer {
		public int code;
		public String message;
		public EmsNode result;
	}

	public static Activity caller() throws IOException {
		AppFixture.backend();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts one service call and waits for its Listener. */
	@SuppressWarnings("unchecked")
	public static Answer call(Consumer<EShoppingService.Listener> aCall) {
		Answer answer = new Answer();
		boolean[] done = new boolean[1];
		aCall.accept(new EShoppingService.Listener() {
			public void onFailed(int aStatusCode, String aMsg) {
				answer.code = aStatusCode;
				answer.message = aMsg;
				done[0] = true;
			}

			public void onSucceed(Object aData) {
				Map<String, Object> data = (Map<String, Object>) aData;
				answer.code = (Integer) data.get("status_code");
				answer.message = (String) data.get("status_desc");
				answer.result = (EmsNode) data.get("result");
				done[0] = true;
			}
		});
		AppFixture.waitFor("the e-shopping answer", () -> done[0]);
		return answer;
	}

	/** A call that must succeed with this code; its result node. */
	public static EmsNode succeed(int aCode, Consumer<EShoppingService.Listener> aCall) {
		Answer answer = call(aCall);
		assertEquals(answer.message, aCode, answer.code);
		return answer.result;
	}

	/** The values of one child of each entry of a list node, joined with spaces. */
	public static String column(EmsNode aList, String aChild) {
		StringBuilder values = new StringBuilder();
		for (EmsNode node : aList) {
			values.append(values.length() == 0 ? "" : " ").append(node.getChildValue(aChild, ""));
		}
		return values.toString();
	}
}
