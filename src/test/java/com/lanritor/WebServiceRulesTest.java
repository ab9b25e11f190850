package com.lanritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanritor.webservices.WSObjectDefinitionUtil;
import com.lanritor.webservices.WSObjectListUtil;
import com.lanritor.webservices.WSObjectMapUtil;
import com.lanritor.webservices.WSXmlUtil;
import com.lanritor.webservices.WebServiceConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lookup.LookupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/** Job 11: reading the service's replies. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceRulesTest {

	@Test
	public void xmlUtilReadsAReportRecordsReply() throws Exception {
		LookupService service = new LookupService(0);
		String xml;
		try {
			WebServiceConfig.setWebServiceLocationProperty("127.0.0.1:" + service.getPort());
			LookupJobsTest.report("075512345", "骚扰电话");
			LookupJobsTest.report("075512345", "只评论");
			xml = LookupJobsTest.lookup("GetReportRecord", "<object>075512345</object>");
		} finally {
			service.stop();
		}
		WSXmlUtil util = new WSXmlUtil();
		assertEquals("骚扰电话", WSXmlUtil.getProperty(xml, "r_type"));
		assertEquals("", WSXmlUtil.getProperty(xml, "summary"));
		assertEquals("", WSXmlUtil.getProperty("no xml", "r_type"));
		List<String> texts = WSXmlUtil.getProperties(xml);
		assertEquals(Arrays.asList("骚扰电话", "响一声就挂", "只评论", "响一声就挂"),
				Arrays.asList(texts.get(0), texts.get(1), texts.get(3), texts.get(4)));
		assertEquals(Arrays.asList("骚扰电话", "响一声就挂", "只评论", "响一声就挂"),
				util.getProperties(xml, Arrays.asList("r_type", "r_content")));
		assertEquals(Arrays.asList("骚扰电话", "只评论"), util.getProperties(xml, "r_type"));
		List<List<String>> tables = util.getSubProperties(xml, "DataTable");
		assertEquals(Arrays.asList(texts.subList(0, 3), texts.subList(3, 6)), tables);
		Map<String, String> contents = util.getMapProperties(xml, "DataTable", "r_type", "r_content");
		assertEquals(Arrays.asList("响一声就挂", "响一声就挂", 2),
				Arrays.asList(contents.get("骚扰电话"), contents.get("只评论"), contents.size()));
		assertEquals(Collections.singletonMap("summary", "骚扰电话"),
				util.getPropertiesMap("<summary>骚扰电话</summary>", "summary"));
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
		assertEquals("[{name=张三}, {name=合计}, {name=李四}]", map.getRowMapList(dataSet, "name").toString());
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
		assertSame(dataSet, util.getElementObjectFromSchemaObject(definition));
		assertSame(sequence, util.getPropertySequenceObjectFromDataSetObject(dataSet, 0));
		assertNull(util.getPropertySequenceObjectFromDataSetObject(dataSet, 1));
	}
}
