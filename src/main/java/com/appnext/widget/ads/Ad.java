/*
 * Ad cached as a Gson JSON list under ADS_PROVIDER_DATA and handed to ShowAdActivity as a
 * Serializable extra.
 */
package com.appnext.widget.ads;

import java.io.Serializable;

public class Ad implements Serializable {

	private String adTitle;
	private String adPackage;
	private String bitmap;
	/**
	 * Set once the impression has been reported. It is false when the JSON leaves it out.
	 */
	private boolean reportedImpression;

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdPackage() {
		return adPackage;
	}

	public String getBitmap() {
		return bitmap;
	}

	public boolean isReportedImpression() {
		return reportedImpression;
	}

	public void setReportedImpression(boolean reportedImpression) {
		this.reportedImpression = reportedImpression;
	}
}
