/*
 * Converts server JSON into lists of OrderBean, SellerShopDomain, MessageBean and ImformationBean,
 * and also checks for an app update. The order parsers take a bare array string and the shop
 * parsers take an already parsed JSONArray. The message and information parsers take a wrapper
 * object and read its "data" array only when "status" is "1". Each list parser starts from an
 * empty list and appends beans one at a time. A JSONException partway through is caught, and the
 * beans built so far are returned. All methods are static and share no state.
 */
package com.torsadex.frame.blog.utils;

import android.content.Context;
import android.util.Log;

import com.torsadex.frame.blog.domain.ImformationBean;
import com.torsadex.frame.blog.domain.MessageBean;
import com.torsadex.frame.blog.domain.OrderBean;
import com.torsadex.frame.blog.domain.SellerShopDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.utils.KJLoger;
import org.wang.frame.utils.SystemTool;

/**
 * 自定义的一个JSON解析器
 * 
 */
public class Parser {
	public Parser() {

	}

	/**
	 * Expects the whole string to be a JSON array of objects. A null string, or text that is not
	 * an array, yields an empty list. Each bean also keeps the raw object text through
	 * setBeanString.
	 */
	public static List<OrderBean> getOrderList(String json) {
		List<OrderBean> datas = new ArrayList<OrderBean>();
		JSONArray jsonArray = null;
		JSONObject obj = null;
		if (json != null) {
			try {
				jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {

					OrderBean data = new OrderBean();
					obj = jsonArray.getJSONObject(i);
					data.setBeanString(obj.toString());
					data.setPageNum(obj.optString("pageNum", "0"));  
					data.setPageSize(obj.optString("pageSize", "0")); 
					data.setId(obj.optString("id", "0")); 
					data.setUserAccount(obj.optString("userAccount", "")); 
					data.setShopType(obj.optString("shopType", "0"));
					data.setOrderType(obj.optString("orderType", "0")); 
					data.setStyle(obj.optString("style", "")); 
					data.setAcreage(obj.optString("acreage", "0")); 
					// text and acreage are set again below with "" defaults, and the later call
					// wins. A missing key therefore ends as "", not "0".
					data.setText(obj.optString("text", "0")); 
					data.setOrderTime(obj.optString("orderTime", "0")); 
					data.setOrderStatus(obj.optString("orderStatus", "0")); 
					// With a null fallback, a missing key leaves userShortName null rather than
					// empty.
					data.setUserShortName(obj.optString("userShortName", null)); 
					data.setResponseNum(obj.optString("responseNum", "0")); 
					data.setUserPhone(obj.optString("userPhone", "")); 
					data.setShopShortName(obj.optString("shopShortName", ""));
					data.setText(obj.optString("text", "")); 
					data.setBudget(obj.optString("budget","")); 
					data.setAcreage(obj.optString("acreage", ""));
					data.setStatus(obj.optString("status", ""));  
					datas.add(data);
				}
			} catch (JSONException e) {
				Log.e("oop", "getBlogList()解析异常");

			}
		}
		return datas;
	}
	
	//查看接单设计师列表接口
	public static List<OrderBean> getOrderContactList(String json) {
		List<OrderBean> datas = new ArrayList<OrderBean>();
		JSONArray jsonArray = null;
		JSONObject obj = null;
		if (json != null) {
			try {
				jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {

					OrderBean data = new OrderBean();
					obj = jsonArray.getJSONObject(i);
					data.setBeanString(obj.toString());
					data.setPageNum(obj.optString("pageNum", "0"));  
					data.setPageSize(obj.optString("pageSize", "0")); 
					data.setId(obj.optString("id", "0")); 
					data.setUserAccount(obj.optString("userAccount", "")); 
					data.setShopType(obj.optString("shopType", "0"));
					data.setOrderType(obj.optString("orderType", "0")); 
					data.setStyle(obj.optString("style", "")); 
					data.setAcreage(obj.optString("acreage", "0")); 
					data.setText(obj.optString("text", "0")); 
					// A missing "updateTime" stores "0" as the order time.
					data.setOrderTime(obj.optString("updateTime", "0")); 
					data.setOrderStatus(obj.optString("orderStatus", "0")); 
					data.setUserShortName(obj.optString("kingName", null)); 
					data.setResponseNum(obj.optString("responseNum", "0")); 
					data.setUserPhone(obj.optString("userPhone", "")); 
					data.setText(obj.optString("text", "")); 
					data.setBudget(obj.optString("budget","")); 
					data.setAcreage(obj.optString("acreage", ""));
					data.setStatus(obj.optString("status", ""));  
					datas.add(data);
				}
			} catch (JSONException e) {
				Log.e("oop", "getBlogList()解析异常");

			}
		}
		return datas;
	}

    // 店铺列表
	public static List<SellerShopDomain> getShopList(JSONArray joArray) {
		List<SellerShopDomain> data = new ArrayList<SellerShopDomain>();
		if (joArray != null) {
			try {
				for (int i = 0; joArray != null && i < joArray.length(); i++) {
					SellerShopDomain domain = new SellerShopDomain();
					JSONObject joi = joArray.getJSONObject(i);
					domain.setPageSize(joi.optInt("pageSize", 0));
					domain.setPageNum(joi.optInt("pageNum", 0));
					domain.setId(joi.optString("id", ""));
					domain.setUserAccount(joi.optString("userAccount", ""));
					domain.setShopShortName(joi.optString("shopShortName", ""));
					domain.setIdentityCard(joi.optString("identityCard", ""));
					domain.setChildShopType(joi.optString("childShopType", ""));
					domain.setShopType(joi.optString("shopType", ""));
					domain.setShopName(joi.optString("shopName", ""));
					domain.setShopAddress(joi.optString("shopAddress", ""));
					domain.setLogoUrl(joi.optString("logoUrl", ""));
					// "location" is optional. When it is absent, locationid and position are left
					// at whatever a new SellerShopDomain holds.
					JSONObject jlocation = joi.optJSONObject("location");
					if (jlocation != null) {
						domain.setLocationid(jlocation.optString("id"));
						domain.setPosition(jlocation.optString("position"));
					}
					// optString without a fallback returns "" for a missing key, so these fields
					// are never null from absence.
					domain.setShopPhone(joi.optString("shopPhone"));
					domain.setShopId(joi.optString("shopId"));
					domain.setShopBrief(joi.optString("shopBrief"));
					domain.setShopScale(joi.optString("shopScale"));
					// Each object in "publicityImg" becomes a Plan appended to this shop's
					// publicity list. A missing array adds none.
					JSONArray plans = joi.optJSONArray("publicityImg");
					for (int j = 0; plans != null && j < plans.length(); j++) {
						SellerShopDomain.Plan planBean = new SellerShopDomain.Plan();
						// A non-object entry throws here. That drops the current shop, which has
						// not yet been added, and every shop after it.
						JSONObject plan = plans.getJSONObject(j);
						planBean.setPlanId(plan.optString("planId"));
						planBean.setPlanHouseType(plan
								.optString("planHouseType"));
						planBean.setPlanArea(plan.optString("planArea"));
						planBean.setPlanBudget(plan.optString("planBudget"));
						planBean.setPlanImg(plan.optString("planImg"));
						planBean.setPlanText(plan.optString("planText"));
						domain.getPublicityImg().add(planBean);
					}
					domain.setRealName(joi.optString("realName"));
					// identityCard is read a second time, which overwrites the earlier value with
					// the same key's content.
					domain.setIdentityCard(joi.optString("identityCard"));
					domain.setEmail(joi.optString("email"));
					domain.setIdentityImg(joi.optString("identityImg"));
					domain.setBusinessLicense(joi.optString("businessLicense"));
					domain.setBrowseNum(joi.optString("browseNum"));
					domain.setProvince(joi.optString("province"));
					domain.setCity(joi.optString("city"));
					domain.setDown(joi.optString("down"));
					domain.setRegTime(joi.optString("regTime"));
					domain.setUpdateTime(joi.optString("updateTime"));
					domain.setValidateCode(joi.optString("validateCode"));
					domain.setDistance(joi.optString("distance"));
					domain.setAuth(joi.optString("auth"));
					data.add(domain);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	//查询收藏店铺列表
	public static List<SellerShopDomain> getMyfavoriteList(JSONArray joArray) {
		List<SellerShopDomain> data = new ArrayList<SellerShopDomain>();
		if (joArray != null) {
			try {
				for (int i = 0; joArray != null && i < joArray.length(); i++) {
					SellerShopDomain domain= new SellerShopDomain();
					JSONObject joi = joArray.getJSONObject(i);
					domain.setPageSize(joi.optInt("pageSize", 0));
				    domain.setPageNum(joi.optInt("pageNum", 0));
					domain.setId(joi.optString("id", "")); 
					domain.setUserAccount(joi.optString("userAccount", "")); 
					domain.setShopShortName(joi.optString("shopShortName", "")); 
					domain.setShopName(joi.optString("shopName", "")); 
					domain.setBrowseNum(joi.optString("browseNum", "")); 
					domain.setLogoUrl(joi.optString("shopLogoUrl", "")); 
					data.add(domain);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	//查询消息列表接口
	public static List<MessageBean> getMessageList(String json) {
		List<MessageBean> datas = new ArrayList<MessageBean>();
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		JSONObject obj = null;

		// A null json yields an empty list.
		if (json != null) {
			try {
				jsonObject = new JSONObject(json);
				// A missing "status" defaults to "1", so an envelope without it is treated as
				// success. Any other value returns an empty list.
				String jsonstatus=jsonObject.optString("status", "1");

				if("1".equals(jsonstatus)){
				  // If "data" is missing or not an array, optJSONArray gives null and the loop
				  // condition skips straight to the return.
				  jsonArray =jsonObject.optJSONArray("data");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

					MessageBean data = new MessageBean();
					obj = jsonArray.getJSONObject(i);
					
					// Every field defaults to "0" when its key is missing, including text fields
					// such as message and alias.
					data.setPageNum(obj.optString("pageNum", "0")); 
					data.setPageSize(obj.optString("pageSize", "0")); 
					data.setId(obj.optString("id", "0")); 
					data.setShopType(obj.optString("shopType", "0")); 
					data.setOrderId(obj.optString("orderId", "0")); 
					data.setOrderType(obj.optString("orderType", "0")); 
					data.setUserAccount(obj.optString("userAccount", "0")); 
					data.setUserShortName(obj.optString("userShortName", "0")); 
					data.setShopId(obj.optString("shopId", "0")); 
					data.setShopShortName(obj.optString("shopShortName", "0")); 
					data.setShopPhone(obj.optString("shopPhone", "0")); 
					data.setMessage(obj.optString("message", "0")); 
					data.setSendTime(obj.optString("sendTime", "0")); 
					data.setValidateCode(obj.optString("validateCode", "0")); 
					data.setAlias(obj.optString("alias", "0")); 
			
					datas.add(data);
				}
				}
			} catch (JSONException e) {
				Log.e("oop", "getBlogList()解析异常");
			}	
		}
		return datas;
	}
	
	//查询资讯列表
			public static List<ImformationBean> getInformationList(String json) {
				List<ImformationBean> datas = new ArrayList<ImformationBean>();
				JSONObject jsonObject = null;
				JSONArray jsonArray = null;
				JSONObject obj = null;

				if (json != null) {
					try {
						jsonObject = new JSONObject(json);
						String jsonstatus=jsonObject.optString("status", "1");

						if("1".equals(jsonstatus)){
						  jsonArray =jsonObject.optJSONArray("data");
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

							ImformationBean data = new ImformationBean();
							obj = jsonArray.getJSONObject(i);
							
							// id defaults to "-1" rather than "0", so a missing id can be told
							// apart from an id of zero.
							data.setId(obj.optString("id", "-1"));
							data.setPageNum(obj.optString("pageNum", "0")); 
							data.setPageSize(obj.optString("pageSize", "0")); 
							data.setInfoTitle(obj.optString("infoTitle", "0")); 
							data.setInfoType(obj.optString("infoType", "0")); //资讯类别
							data.setText(obj.optString("text", "0")); 
							data.setTextImgUrl(obj.optString("textImgUrl", "0")); 
							data.setUserAccount(obj.optString("userAccount", "0")); //用户账号
							data.setShopShortName(obj.optString("shopShortName", "0")); //店铺简称
							data.setReadNum(obj.optString("readNum", "0")); 
							data.setPraiseNum(obj.optString("praiseNum", "0")); 
							data.setPubTime(obj.optString("pubTime", "0")); 
							data.setInfoStatus(obj.optString("infoStatus", "0")); 
							data.setTop(obj.optString("top", "0")); 
					
							datas.add(data);
						}
						}
					} catch (JSONException e) {
						Log.e("oop", "getBlogList()解析异常");
					}	
				}
				return datas;
			}

	//检查应用版本！
	public static String checkVersion(Context cxt, String json){
		String url = "";
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			int serverVersion = obj.optInt("version", 0);
			int currentVersion = SystemTool.getAppVersionCode(cxt);
			KJLoger.debug("当前版本：" + currentVersion + "最新版本：" 
					+ serverVersion);
			if(serverVersion > currentVersion){
				// A missing "url" still yields "", which callers see the same as no update.
				url = obj.optString("url");
			}
		} catch (JSONException e) {
			// Text that is not a JSON object ends here, and the method returns "".
			Log.e("kymjs", "getBlogList()解析异常");
		}
		return url;
	}
}
