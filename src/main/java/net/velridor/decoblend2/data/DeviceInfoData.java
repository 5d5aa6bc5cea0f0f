/*
 * A fixed snapshot of device locale, brand, model and OS version, in string and integer form, all
 * supplied by the caller. The OS name is always "android".
 */
package net.velridor.decoblend2.data;

public class DeviceInfoData {

	private String mOs = "android";
	/**
	 * These empty defaults are always overwritten by the constructor, so a null argument gives a
	 * null getter result.
	 */
	private String mLocale = "";
	private String mBrand = "";
	private String mModel = "";
	private String mVersion = "";
	private int mVersionInt;

	public DeviceInfoData(String locale, String brand, String model, String version, int version_int) {
		mLocale = locale;
		mBrand = brand;
		mModel = model;
		mVersion = version;
		mVersionInt = version_int;
	}

	public String getOs() {
		return this.mOs;
	}

	public String getLocale() {
		return this.mLocale;
	}

	public String getBrand() {
		return this.mBrand;
	}

	public String getModel() {
		return this.mModel;
	}

	public String getVersion() {
		return this.mVersion;
	}

	public int getVersionInt() {
		return this.mVersionInt;
	}
}
