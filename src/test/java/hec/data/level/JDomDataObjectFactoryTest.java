/*
 * Checks that the factory builds objects of any class with an Element constructor. It builds one
 * object from the root element and a list from all of the root's children, including the
 * differently named "other" element. It also builds a list from only the children that an XPath
 * relative to the root selects.
 */
package hec.data.level;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class JDomDataObjectFactoryTest {

  public static class Gauge {
    final String name;

    public Gauge(Element element) {
      name = element.getAttributeValue("name");
    }
  }

  private static final String XML = "<gauges name=\"all\"><gauge name=\"a\"/><gauge name=\"b\"/>"
      + "<other name=\"c\"/></gauges>";

  @Test
  public void buildsOneAListAndThoseAnXPathSelects() throws Exception {
    JDomDataObjectFactory<Gauge> factory = new JDomDataObjectFactory<>(Gauge.class);
    assertEquals("all", factory.buildDataObject(XML).name);
    List<Gauge> all = factory.buildDataObjectList(XML);
    // All three children count, so the list is not filtered by element name.
    assertEquals(3, all.size());
    assertEquals("b", all.get(1).name);
    List<Gauge> selected = factory.buildDataObjectList(new StringReader(XML), "gauge[@name='b']");
    assertEquals(1, selected.size());
    assertEquals("b", selected.get(0).name);
  }
}
