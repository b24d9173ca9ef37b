/*
 * Turns a two-digit info type code into its display label.
 */
package com.torsadex.frame.blog.utils;

public class InfoType {
	/**
	 * The known codes fall into five groups by leading digit: 00–02, 10–11, 20–22, 30–31 and
	 * 40–42. For example, "21" selects the second label of the 2x group. Any other code, or null,
	 * returns "".
	 */
	public static String createInfoName(String infoType){
		String infoName="";
		if("00".equals(infoType)){
			infoName="平层";
		}else if("01".equals(infoType)){
			infoName="复式";
		}else if("02".equals(infoType)){
			infoName="别墅";
		}
		else if("10".equals(infoType)){
			infoName="礼服";
		}else if("11".equals(infoType)){
			infoName="洋装";
		}
		else if("20".equals(infoType)){
			infoName="戒指";
		}else if("21".equals(infoType)){
			infoName="项链";
		}else if("22".equals(infoType)){
			infoName="手镯";
		}
		else if("30".equals(infoType)){
			infoName="婚庆";
		}else if("31".equals(infoType)){
			infoName="酒会";
		}
		else if("40".equals(infoType)){
			infoName="游艇趴";
		}else if("41".equals(infoType)){
			infoName="酒吧";
		}else if("42".equals(infoType)){
			infoName="会所";
		}
		return infoName;
	}

}
