/*
 * Holds the absolute addresses of HTML pages as public constants. Every entry shares the same
 * host, port 9060 and /eq-proxy/html/ path, so moving the server means editing each entry. Because
 * these are compile-time constant strings, Java inlines them into the classes that use them, and
 * those classes must be rebuilt after a change.
 */
package com.torsadex.frame.blog.domain;

public class HttpDictionary {
	
	/**
	 * Differs from HOMEURL only in pointing at indexNew.html instead of index.html.
	 */
	public final static String HOMEURLNOMEL = "http://www.shopfront.example:9060/eq-proxy/html/indexNew.html";

	public final static String HOMEURL = "http://www.shopfront.example:9060/eq-proxy/html/index.html";
	
	public final static String ORDERURL = "http://www.shopfront.example:9060/eq-proxy/html/order.html";
	
	public final static String ORERDETAILURL = "http://www.shopfront.example:9060/eq-proxy/html/order-detail.html";
	
	public final static String SELLERSHOPURL = "http://www.shopfront.example:9060/eq-proxy/html/sellershop.html";
	
	public final static String SHOPDETAILURL = "http://www.shopfront.example:9060/eq-proxy/html/seller-detail.html";
	
	public final static String SELLERAPPROVERURL = "http://www.shopfront.example:9060/eq-proxy/html/seller-approve.html";
	
	public final static String SOLUTIONURL = "http://www.shopfront.example:9060/eq-proxy/html/plan.html";
	
	public final static String SENDSOLUTIONURL = "http://www.shopfront.example:9060/eq-proxy/html/sendPlan.html";
	
	public final static String CREATESOLUTIONURL = "http://www.shopfront.example:9060/eq-proxy/html/editPlan.html";
	
	public final static String ORDERTOWEIXIN = "http://www.shopfront.example:9060/eq-proxy/html/weixinDetail.html";
	
	public final static String INFORMATIONDETAILURL = "http://www.shopfront.example:9060/eq-proxy/html/informationDetail.html";
	
	public final static String SELLERREGISTERURL = "http://www.shopfront.example:9060/eq-proxy/html/shopRegister.html";
	
	public final static String PHONEBINDURL = "http://www.shopfront.example:9060/eq-proxy/html/phoneBind.html";
	
	/**
	 * Shares its value with SELLERFORGETPWURL.
	 */
	public final static String FINDPWDURL = "http://www.shopfront.example:9060/eq-proxy/html/findPassWord.html";
	
	public final static String MODIFYPWDURL = "http://www.shopfront.example:9060/eq-proxy/html/setPassWord.html";
	
	public final static String ADDIMFORMATIONURL = "http://www.shopfront.example:9060/eq-proxy/html/addInformation.html";
	
	/**
	 * Same address as FINDPWDURL, but the two are separate constants, so editing one leaves the
	 * other unchanged.
	 */
	public final static String SELLERFORGETPWURL = "http://www.shopfront.example:9060/eq-proxy/html/findPassWord.html";
	
	public final static String FEEDBACKURL = "http://www.shopfront.example:9060/eq-proxy/html/suggestion.html";
	
	public final static String ABOUTURL = "http://www.shopfront.example:9060/eq-proxy/html/about.html";

}
