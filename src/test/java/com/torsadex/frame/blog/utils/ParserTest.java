/*
 * Feeds Parser's list and version readers input that is null, empty, cut short or of the wrong
 * shape, and checks that they return empty lists or an empty string instead of throwing. The
 * second test fixes the default each reader gives a missing field, and shows that a list reader
 * keeps the elements before the first element that is not an object and drops that one and
 * everything after it.
 */
package com.torsadex.frame.blog.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.blog.domain.OrderBean;
import com.torsadex.frame.blog.domain.SellerShopDomain;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class ParserTest extends AppTest {

	@Test
	public void nullOrMalformedInputGivesEmptyLists() throws Exception {
		// null, empty, an array cut off inside its first object, and an answer cut off inside its
		// data array.
		for (String bad : new String[] {null, "", "[{\"id\":", "{\"status\":\"1\",\"data\":[{}"}) {
			assertTrue(Parser.getOrderList(bad).isEmpty());
			assertTrue(Parser.getOrderContactList(bad).isEmpty());
			assertTrue(Parser.getMessageList(bad).isEmpty());
			assertTrue(Parser.getInformationList(bad).isEmpty());
		}
		// These two readers take a JSONArray, so only null applies to them.
		assertTrue(Parser.getShopList(null).isEmpty());
		assertTrue(Parser.getMyfavoriteList(null).isEmpty());
		// an answer that is not "1", or has no data, lists nothing
		assertTrue(Parser.getMessageList("{\"status\":\"0\",\"data\":[{}]}").isEmpty());
		assertTrue(Parser.getInformationList("{\"status\":\"9\",\"data\":[{}]}").isEmpty());
		assertTrue(Parser.getMessageList("{\"status\":\"1\"}").isEmpty());
		// A version of 1 gives an empty string and 2 gives the url; without a version the answer
		// is empty too.
		assertEquals("", Parser.checkVersion(app, "not json"));
		assertEquals("", Parser.checkVersion(app, "{\"url\":\"u\"}"));
		assertEquals("", Parser.checkVersion(app, "{\"version\":1,\"url\":\"u\"}"));
		assertEquals("u", Parser.checkVersion(app, "{\"version\":2,\"url\":\"u\"}"));
	}

	@Test
	public void missingFieldsTakeDefaultsAndBadElementEndsList() throws Exception {
		// In [7, 8, 5, 9] the bare 5 stops the read, so 9 is lost as well and two orders remain.
		List<OrderBean> orders = Parser.getOrderList("[{\"id\":\"7\"},{\"id\":\"8\"},5,{\"id\":\"9\"}]");
		assertEquals(2, orders.size());
		OrderBean o = orders.get(0);
		assertEquals("7", o.getId());
		assertEquals("0", o.getOrderType());
		assertEquals("0", o.getOrderTime());
		assertEquals("", o.getText());
		assertEquals("", o.getAcreage());
		assertNull(o.getUserShortName());
		// The contact reader takes the order time from updateTime, not orderTime, and the short
		// name from kingName.
		OrderBean c = Parser.getOrderContactList("[{\"updateTime\":\"t1\",\"kingName\":\"k\",\"orderTime\":\"t0\"}]").get(0);
		assertEquals("t1", c.getOrderTime());
		assertEquals("k", c.getUserShortName());
		assertEquals("0", c.getId());

		// "x" at index 1 stops the read, so the {} after it is never parsed.
		List<SellerShopDomain> shops = Parser.getShopList(new JSONArray("[{\"id\":\"3\"},\"x\",{}]"));
		assertEquals(1, shops.size());
		assertEquals("3", shops.get(0).getId());
		assertEquals("", shops.get(0).getShopId());
		assertEquals("", shops.get(0).getDistance());
		assertEquals(0, shops.get(0).getPublicityImg().size());
		// The logo comes from shopLogoUrl; logoUrl is ignored.
		assertEquals("L", Parser.getMyfavoriteList(new JSONArray("[{\"logoUrl\":\"x\",\"shopLogoUrl\":\"L\"}]"))
				.get(0).getLogoUrl());

		// Without a status field the data is still read, while a status other than "1" lists
		// nothing.
		assertEquals("0", Parser.getMessageList("{\"data\":[{}]}").get(0).getMessage());
		assertEquals("-1", Parser.getInformationList("{\"data\":[{}]}").get(0).getId());
		assertEquals("0", Parser.getInformationList("{\"data\":[{}]}").get(0).getInfoType());
	}
}
