package com.lordalix.cremica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.lordalix.cremica.menus.svMainMenuAdmin;
import com.lordalix.cremica.svActivity.svQuestionAnswer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The Q&A form: user 102 has the login command Survey, so login opens it. */
@RunWith(RobolectricTestRunner.class)
public class svQuestionAnswerTest {

	static final String BOOK = "10ON70fp65eKaiAlIzFzUHzfj3yH64olAEy_zLJxftdI";

	svAppHost mHost;
	Activity mForm;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	void openForm(Activity pForm) throws Exception {
		mForm = pForm;
		assertTrue(mForm instanceof svQuestionAnswer);
		mHost.waitFor(() -> mForm.findViewById(R.id.btn_stock_update).isEnabled() && mForm.findViewById(111) != null);
	}

	void loginWithSurvey() throws Exception {
		openForm(mHost.login("102", "ravi102", "General"));
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	String status() {
		return svTTLedgerTest.text(mForm, R.id.txtMessageStatus);
	}

	void submit(String pProduct, String pMobile, int pRating) {
		svTTLedgerTest.type(mForm, 105, pProduct);
		svTTLedgerTest.type(mForm, 108, pMobile);
		((Spinner) mForm.findViewById(111)).setSelection(pRating);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		mForm.findViewById(R.id.btn_stock_update).performClick();
	}

	Map<String, String> loginRow(String pCode) {
		for (Map<String, String> lRow : mHost.mServer.rows("login0", "1"))
			if (lRow.get("code").equals(pCode))
				return lRow;
		return null;
	}

	@Test
	public void answersAreWrittenAndTheSurveyCommandCleared() throws Exception {
		loginWithSurvey();
		submit("Milk Rusk", "9810000102", 1);
		mHost.waitFor(() -> shadowOf(mHost.mApp).peekNextStartedActivity() != null);
		assertTrue(mHost.followStarted() instanceof svMainMenuAdmin);
		List<Map<String, String>> lRows = mHost.mServer.rows(BOOK, "1");
		Map<String, String> lRow = lRows.get(lRows.size() - 1);
		assertEquals("102", lRow.get("uin"));
		assertEquals("Milk Rusk", lRow.get("answer1"));
		assertEquals("9810000102", lRow.get("answer2"));
		assertEquals("Good", lRow.get("answer3"));
		assertEquals("Normal", loginRow("102").get("spalert"));
		assertEquals("Normal", mHost.mApp.getSharedPreferences("com.lordalix.cremica.app", 0).getString("command", ""));
	}

	@Test
	public void blankShortAndUnansweredFieldsAreRefused() throws Exception {
		loginWithSurvey();
		submit("", "9810000102", 1);
		mHost.waitFor(() -> status().equals("Cannot Leave Product you sell most blank."));
		submit("Milk Rusk", "98100", 1);
		mHost.waitFor(() -> status().equals("Your mobile number must be atleast 10 in Length"));
		submit("Milk Rusk", "9810000102", 0);
		mHost.waitFor(() -> status().equals("Select Answer How was the training"));
		assertEquals(1, mHost.mServer.rows(BOOK, "1").size());
		assertEquals("Survey", loginRow("102").get("spalert"));
	}

	@Test
	public void toolsSurveysUpdatesTheUsersRowAndStays() throws Exception {
		Activity lMain = mHost.login("101", "asha101", "General");
		lMain.findViewById(R.id.btn_option_template_10).performClick();
		Activity lTools = mHost.followStarted();
		lTools.findViewById(R.id.btn_option_template_5).performClick();
		openForm(mHost.followStarted());
		submit("Tomato Ketchup", "9810000101", 2);
		mHost.waitFor(() -> status().equals("Data Updated on server"));
		List<Map<String, String>> lRows = mHost.mServer.rows(BOOK, "1");
		assertEquals(1, lRows.size());
		assertEquals("Tomato Ketchup", lRows.get(0).get("answer1"));
		assertEquals("Average", lRows.get(0).get("answer3"));
		assertTrue(shadowOf(mHost.mApp).peekNextStartedActivity() == null);
	}
}
