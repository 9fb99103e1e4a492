package com.lordalix.cremica.userdata;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cached list of strings with the day, year and IMEI it was fetched for. writeObject stores the
 * whole object as one serialised object, so the cache is read back with
 * (svListStrings) new ObjectInputStream(...).readObject(); the getters then tell whether it is
 * still current.
 */
public class svListStrings implements Serializable {
	private static final long serialVersionUID = 1L;

	public List mStringValues = new ArrayList();
	String mDay;
	int mYear;
	String mIMEI;

	public String getDay() {
		return mDay;
	}

	public void setDay(String pDay) {
		mDay = pDay;
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(int pYear) {
		mYear = pYear;
	}

	public String getIMEI() {
		return mIMEI;
	}

	public void setIMEI(String pIMEI) {
		mIMEI = pIMEI;
	}

	/**
	 * Public and called directly, so serialisation itself never calls it. The stream is flushed
	 * because the caller does not close it.
	 */
	public void writeObject(ObjectOutputStream pOut) throws IOException {
		pOut.writeObject(this);
		pOut.flush();
	}
}
