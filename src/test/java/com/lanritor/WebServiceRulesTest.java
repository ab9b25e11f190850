/*
 * Checks the helpers that read lookup replies. WSXmlUtil is tested on XML fetched from a live
 * LookupService and on two threads at once. WSObjectListUtil and WSObjectMapUtil are tested on a
 * hand-built SoapObject data set with rows named Table plus one named Summary.
 * WSObjectDefinitionUtil is tested on a hand-built nested schema.
 */
package com.lanritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanritor.webservices.WSObjectDefinitionUtil;
import com.lanritor.webservices.WSObjectListUtil;
import com.lanritor.webservices.WSObjectMapUtil;
import com.lanritor.webservices.WSXmlUtil;
import com.lanritor.webservices.WebServiceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lookup.LookupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/** Reading the service's replies. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceRulesTest {

	@Test
	public void xmlUtilReadsAReportRecordsReply() throws Exception {
		LookupService service = new LookupService(0);
		String xml;
		String info;
		// Two reports are stored for one number, then its records and info are fetched. The
		// service is stopped in finally even if a call fails.
		try {
			WebServiceConfig.setWebServiceLocationProperty("127.0.0.1:" + service.getPort());
			LookupServiceTest.report("075512345", "骚扰电话");
			LookupServiceTest.report("075512345", "只评论");
			xml = LookupServiceTest.lookup("GetReportRecord", "<object>075512345</object>");
			info = LookupServiceTest.lookup("GetPhoneInfoWithOutLog", "<keyword>075512345</keyword>");
		} finally {
			service.stop();
		}
		WSXmlUtil util = new WSXmlUtil();
		assertEquals("骚扰电话", WSXmlUtil.getProperty(xml, "r_type"));
		// getProperty gives the first matching element's text, or an empty string for a missing
		// tag or for text that is not XML.
		assertEquals("", WSXmlUtil.getProperty(xml, "summary"));
		assertEquals("", WSXmlUtil.getProperty("no xml", "r_type"));
		// Without names, getProperties lists every text in document order, three per DataTable
		// here. Indexes 0, 1, 3 and 4 are therefore the two reports' types and contents.
		List<String> texts = WSXmlUtil.getProperties(xml);
		assertEquals(Arrays.asList("骚扰电话", "响一声就挂", "只评论", "响一声就挂"),
				Arrays.asList(texts.get(0), texts.get(1), texts.get(3), texts.get(4)));
		assertEquals(Arrays.asList("骚扰电话", "响一声就挂", "只评论", "响一声就挂"),
				util.getProperties(xml, Arrays.asList("r_type", "r_content")));
		assertEquals(Arrays.asList("骚扰电话", "只评论"), util.getProperties(xml, "r_type"));
		// getSubProperties groups the same texts by DataTable. getMapProperties keys each table's
		// content by its type, one entry per table.
		List<List<String>> tables = util.getSubProperties(xml, "DataTable");
		assertEquals(Arrays.asList(texts.subList(0, 3), texts.subList(3, 6)), tables);
		Map<String, String> contents = util.getMapProperties(xml, "DataTable", "r_type", "r_content");
		assertEquals(Arrays.asList("响一声就挂", "响一声就挂", 2),
				Arrays.asList(contents.get("骚扰电话"), contents.get("只评论"), contents.size()));
		// getPropertiesMap reads the info reply's DataTable as tag to text. After two reports,
		// R_times is 2, and summary is the typed report's type.
		Map<String, String> row = util.getPropertiesMap(info, "DataTable");
		assertEquals(Arrays.asList("深圳", "2", "骚扰电话"),
				Arrays.asList(row.get("location"), row.get("R_times"), row.get("summary")));
	}

	@Test
	public void xmlUtilReadsRepliesOnTwoThreadsAtOnce() throws Exception {
		// Each thread parses 2000 replies with its own location, and any value from the other
		// thread lands in wrong. An empty list shows that getProperty mixes nothing between
		// threads.
		List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			String location = t == 0 ? "北京" : "上海";
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 2000; i++) {
					String value = WSXmlUtil.getProperty("<DataTable><S_times>1</S_times><location>" + location
							+ "</location></DataTable>", "location");
					if (!value.equals(location)) {
						wrong.add(value);
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(Collections.emptyList(), wrong);
	}

	private static SoapObject row(String name, String phone) {
		return new SoapObject(null, "Table").addProperty("name", name).addProperty("phone", phone);
	}

	@Test
	public void listAndMapUtilsReadADataSetByColumnAndTable() {
		SoapObject dataSet = new SoapObject(null, "NewDataSet").addProperty("Table", row("张三", "anyType{}"))
				.addProperty("Summary", row("合计", "2")).addProperty("Table", row("李四", "10086"));
		WSObjectListUtil list = new WSObjectListUtil();
		assertEquals(Arrays.asList("name", "phone"), list.getColumnNameList(row("", "")));
		// getTableValueList reads only children named Table, in the asked column order, and turns
		// anyType{} into null. getColumnValueList reads every child, Summary included, keeps
		// anyType{} as it is, and returns null when no child has the column.
		assertEquals(Arrays.asList(Arrays.asList(null, "张三"), Arrays.asList("10086", "李四")),
				list.getTableValueList(dataSet, "Table", Arrays.asList("phone", "name")));
		assertEquals(Arrays.asList("anyType{}", "2", "10086"), list.getColumnValueList(dataSet, "phone"));
		assertNull(list.getColumnValueList(dataSet, "address"));
		assertEquals(Collections.singletonList(null),
				list.getRowValueList(row("王五", "1"), Collections.singletonList("address")));

		WSObjectMapUtil map = new WSObjectMapUtil();
		assertEquals("[{phone=anyType{}, name=张三}, {phone=10086, name=李四}]",
				map.getRowMapList("Table", dataSet).toString());
		assertEquals("[{name=张三}, {name=李四}]",
				WSObjectMapUtil.getRowMapList(dataSet, "Table", Collections.singletonList("name")).toString());
		// Given only a column name, getRowMapList reads every child, Summary included. The static
		// form with a table name keeps only Table rows.
		assertEquals("[{name=张三}, {name=合计}, {name=李四}]", map.getRowMapList(dataSet, "name").toString());

		// The middle row has no phone: it gives null in its place, and the rows after it are still
		// read.
		SoapObject partial = new SoapObject(null, "NewDataSet").addProperty("Table", row("李四", "10086"))
				.addProperty("Table", new SoapObject(null, "Table").addProperty("name", "王五"))
				.addProperty("Table", row("张三", "95588"));
		assertEquals("a row lacking the column is null, and the rest are read",
				Arrays.asList("10086", null, "95588"), list.getColumnValueList(partial, "phone"));
		assertEquals("[{phone=10086}, {phone=null}, {phone=95588}]", map.getRowMapList(partial, "phone").toString());
		assertEquals("[{phone=10086, name=李四}, {phone=null, name=王五}, {phone=95588, name=张三}]",
				WSObjectMapUtil.getRowMapList(partial, "Table", Arrays.asList("name", "phone")).toString());
	}

	@Test
	public void definitionUtilFindsATablesPropertySequence() {
		SoapObject sequence = new SoapObject(null, "sequence").addProperty("element", "name");
		SoapObject table = new SoapObject(null, "element").addProperty("complexType",
				new SoapObject(null, "complexType").addProperty("sequence", sequence));
		SoapObject dataSet = new SoapObject(null, "element").addProperty("complexType",
				new SoapObject(null, "complexType").addProperty("choice",
						new SoapObject(null, "choice").addProperty("element", table)));
		SoapObject definition = new SoapObject(null, "GetDataResult").addProperty("schema",
				new SoapObject(null, "schema").addProperty("element", dataSet));
		WSObjectDefinitionUtil util = new WSObjectDefinitionUtil();
		// The path runs schema, element, complexType, choice, element, complexType, sequence.
		// Index 0 finds the one table's sequence; index 1, past the last table, gives null.
		assertSame(dataSet, util.getElementObjectFromSchemaObject(definition));
		assertSame(sequence, util.getPropertySequenceObjectFromDataSetObject(dataSet, 0));
		assertNull(util.getPropertySequenceObjectFromDataSetObject(dataSet, 1));
	}
}
