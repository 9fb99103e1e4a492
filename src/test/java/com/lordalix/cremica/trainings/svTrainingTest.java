package com.lordalix.cremica.trainings;

import static com.lordalix.cremica.svScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lordalix.cremica.R;
import com.lordalix.cremica.menus.cdit.svTrainingProductsCDIT;
import com.lordalix.cremica.svAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Product Info (Main 9): the training menu's products, trainee attendance and evaluation and the
 * scores (tiles 4, 5 and 9 are hidden in the menu but wired; the test presses them), and the
 * CDIT training menu of department 6.
 */
@RunWith(RobolectricTestRunner.class)
public class svTrainingTest {

	svAppHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new svAppHost();
	}

	@After
	public void tearDown() {
		mHost.stop();
	}

	Activity trainingMenu() throws Exception {
		return open(mHost, mHost.login("101", "asha101", "General"), R.id.btn_option_template_9);
	}

	@Test
	public void productsShowTheTrainingTable() throws Exception {
		Activity lProducts = open(mHost, trainingMenu(), R.id.btn_option_template_1);
		assertTrue(lProducts instanceof svTrainingProducts);
		mHost.waitFor(() -> html(lProducts).contains("Elaichi Rusk 300g"));
		assertTrue(html(lProducts).contains("http://files.docs-host.example/training/butter-cookies.ppt"));
		assertTrue(html(lProducts).contains("http://files.docs-host.example/training/elaichi-rusk.jpg"));
	}

	@Test
	public void cditProductsShowTheCategory() throws Exception {
		Activity lMenu = open(mHost, mHost.login("6101", "rohan6101", "CDIT"), R.id.btn_option_template_9);
		Activity lSubMenu = open(mHost, lMenu, R.id.btn_option_template_1);
		Activity lProducts = open(mHost, lSubMenu, R.id.btn_option_template_4);
		assertEquals(svTrainingProductsCDIT.class, lProducts.getClass());
		mHost.waitFor(() -> html(lProducts).contains("LED-TV 32in"));
		assertTrue(html(lProducts).contains("http://www.cdit.example/tv"));
	}

	@Test
	public void attendanceListsTheTraineesOfATraining() throws Exception {
		Activity lScreen = open(mHost, trainingMenu(), R.id.btn_option_template_4);
		assertTrue(lScreen instanceof svTraningAttendance);
		type(lScreen, R.id.txt_outlet_code, "T1201");
		click(lScreen, R.id.btn_getdata_update);
		mHost.waitFor(() -> svAppHost.visibleTexts(lScreen).contains("Ravi Kumar"));
		String lTexts = svAppHost.visibleTexts(lScreen);
		assertTrue(lTexts.contains("101\nAsha Verma"));
		assertTrue(lTexts.contains("Present"));
		assertFalse(lTexts.contains("Pooja Shah"));
	}

	@Test
	public void attendanceWithoutTrainingIdFindsNothing() throws Exception {
		Activity lScreen = open(mHost, trainingMenu(), R.id.btn_option_template_4);
		click(lScreen, R.id.btn_getdata_update);
		mHost.waitFor(() -> status(lScreen).equals("Unable to update data."));
		assertFalse(svAppHost.visibleTexts(lScreen).contains("Asha Verma"));
	}

	@Test
	public void evaluationGivesScoreFieldsPerTrainee() throws Exception {
		Activity lScreen = open(mHost, trainingMenu(), R.id.btn_option_template_5);
		assertTrue(lScreen instanceof svTraningEvaluation);
		type(lScreen, R.id.txt_outlet_code, "T1202");
		click(lScreen, R.id.btn_getdata_update);
		mHost.waitFor(() -> svAppHost.visibleTexts(lScreen).contains("105-Pooja Shah"));
		assertTrue(svAppHost.visibleTexts(lScreen).contains("Objection Handling (25)"));
	}

	@Test
	public void scoresShowThisMonthsEvaluations() throws Exception {
		Activity lScores = open(mHost, trainingMenu(), R.id.btn_option_template_9);
		Activity lReport = open(mHost, lScores, R.id.btn_option_template_2);
		click(lReport, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lReport).contains("Pooja Shah"));
		assertTrue(html(lReport).contains("T1202"));
	}

	@Test
	public void quizScoresShowOwnAnswers() throws Exception {
		Activity lScores = open(mHost, trainingMenu(), R.id.btn_option_template_9);
		Activity lReport = open(mHost, lScores, R.id.btn_option_template_1);
		click(lReport, R.id.btn_stock_update);
		mHost.waitFor(() -> html(lReport).contains("</table>"));
		assertTrue(html(lReport).contains("Cremica"));
		assertFalse(html(lReport).contains("102"));
	}
}
