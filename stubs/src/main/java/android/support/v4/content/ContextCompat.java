// Stand-in for the Android support library's ContextCompat: the support-v4 jar we can reach
// predates checkSelfPermission; this has only that method, checked as the real one does.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	protected ContextCompat() {
	}

	public static int checkSelfPermission(Context pContext, String pPermission) {
		return pContext.checkPermission(pPermission, Process.myPid(), Process.myUid());
	}
}
