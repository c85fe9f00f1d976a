package cn.caldarel.smali.model;

import java.io.Serializable;

/**
 * One <ad> of filter.xml: the company, its site, and its package as it stands in smali.
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = -3820496175561308426L;
	private String company;
	private String url;
	private String value;
	
	public Ad(String company, String url, String value) {
		this.company = company;
		this.url = url;
		this.value = value;
	}
	public String getCompany() {
		return company;
	}
	public String getUrl() {
		return url;
	}
	public String getValue() {
		return value;
	}
	
}
