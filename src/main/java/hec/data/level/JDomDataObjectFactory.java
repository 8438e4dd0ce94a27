package hec.data.level;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Creates data objects of the given class from an element, string or reader
 * by calling the class's constructor that takes an Element.
 * 
 *
 */
public class JDomDataObjectFactory<T>
{
    static final Logger logger = Logger.getLogger(JDomDataObjectFactory.class.getName());
    /**
     * Must have public constructors: a no-argument one for newDataObject and one taking an Element
     * for the build methods, since getConstructor finds only public ones.
     */
    private Class<? extends T> _objectClass;


    /**
     * Create one for building Element only data objects
     * @param objectClass
     */
    public JDomDataObjectFactory(Class<? extends T> objectClass)
    {
        _objectClass = objectClass;
    }

    public T newDataObject()
    throws NoSuchMethodException, InstantiationException, IllegalAccessException,
    IllegalArgumentException, InvocationTargetException
    {
        // Constructor failures arrive wrapped in InvocationTargetException.
        Constructor<? extends T> constructor = _objectClass.getConstructor();
        return constructor.newInstance();
    }

    /**
     * build list of objects using the  named type and
     * using the elements under the root element of the document passed in
     *
     * @param xmlString - raw xml text forming/containing the elements
     * @return list of T - may be empty
     */

    public List<T> buildDataObjectList(String xmlString) throws JDOMException, IOException,
    SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
    IllegalAccessException, InvocationTargetException
    {
        Reader reader = getDocumentReader(xmlString);
        // Builds one object per direct child of the root, not from the root itself.
        return buildDataObjectList(reader, null);
    }

    public static Reader getDocumentReader(String xmlString)
    {
        return new StringReader(xmlString);
    }

    /**
     * extract root element from a document
     *
     * @param reader - reader over the raw XML text forming the document
     * @return root Element of document
     */
    public static Element getRootElement(Reader reader) throws JDOMException, IOException
    {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or load external DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = builder.build(reader);
        return document.getRootElement();

    }
    /**
     * extract root element from a document
     *
     * @param xmlString - raw XML text forming the document
     * @return root Element of document, or null if it could not be parsed
     */
    public static Element getRootElement(String xmlString)
    {
        // Unlike the Reader form, parse failures are logged at FINE and give null, so callers must
        // check for null.
        Reader documentReader = JDomDataObjectFactory.getDocumentReader(xmlString);
        Element rootElement = null; 
        try
        {
            rootElement = getRootElement(documentReader);
        }
        catch (JDOMException e)
        {
            logger.log(Level.FINE, "Error parsing xml string", e);
        }
        catch (IOException e)
        {
            logger.log(Level.FINE, "Error parsing xml string", e);
        }
        finally
        {
            try
            {
                // The reader is closed whether or not parsing succeeded.
                documentReader.close();
            }
            catch (IOException e)
            {
                // we tried; good enough
            }
        }
        return rootElement;

    }

    /**
     * build list of objects using the specified named type and
     * using the elements under the root element of the document passed in;
     * if xpathString is specified then only those elements matching the xpath expression are used
     *
     * @param reader - xml Reader forming the document
     * @param xpathString - xpath specifying elements to use
     * (@see org.jdom.xpath.XPath.selectNodes(Object, String) - May be null for all elements beneath the root element
     * @return list of T - may be empty
     */

    public List<T> buildDataObjectList(Reader reader, String xpathString)
    throws JDOMException, IOException, SecurityException, IllegalArgumentException, 
    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
        Element rootElement = getRootElement(reader);

        List<Element> children = null;
        if (xpathString != null)
        {
            // The expression must select elements only; any other node in the result fails when it
            // is read as an Element.
            children = XPath.selectNodes(rootElement, xpathString);
        }
        else
        {
            // Only direct child elements, not deeper descendants or text.
            children = rootElement.getChildren();
        }
        return buildDataObjectList(children);

    }

    public List<T>buildDataObjectList(Reader reader) 
    throws JDOMException, IOException, SecurityException, IllegalArgumentException,
    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
       return buildDataObjectList(reader, null);
    }



    public List<T> buildDataObjectList(List<Element> children)
    throws InstantiationException, IllegalAccessException, InvocationTargetException,
    SecurityException, NoSuchMethodException
    {
        // Looked up once for the whole list; an exception from any child's constructor aborts the
        // list.
        Constructor<? extends T> constructor = _objectClass.getConstructor(Element.class);
        List<T> instanceList = new ArrayList<T>();
        for (int ii = 0; ii < children.size(); ++ii)
        {
            Element child = children.get(ii);
            T instance = buildDataObject(constructor, child);
            if (instance != null)
            {
                instanceList.add(instance);
            }
        }
        return instanceList;
    }

    public T buildDataObject(Reader reader)
    throws JDOMException, IOException, IllegalArgumentException, SecurityException,
    InstantiationException, IllegalAccessException, InvocationTargetException,
    NoSuchMethodException
    {
        Element rootElement = JDomDataObjectFactory.getRootElement(reader);
        // Builds from the root element itself, unlike the list forms, which use its children.
        return buildDataObject(rootElement);
    }

    /**
     * build a data object from the root element of the specified document
     *
     * @param xmlContent - raw XML text forming the document
     * @return T built from the root element
     */


    public T buildDataObject(String xmlContent)
    throws JDOMException, IOException, IllegalArgumentException, SecurityException,
    InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        Reader documentReader = JDomDataObjectFactory.getDocumentReader(xmlContent);
        // Parse errors are thrown here rather than logged.
        Element rootElement = JDomDataObjectFactory.getRootElement(documentReader);
        return buildDataObject(rootElement);
    }


    public T buildDataObject(Element element)
    throws IllegalArgumentException,InstantiationException, IllegalAccessException, 
    InvocationTargetException, SecurityException, NoSuchMethodException
    {
        Constructor<? extends T> constructor = _objectClass.getConstructor(Element.class);
        return buildDataObject(constructor, element);
    }


    private T buildDataObject(Constructor<? extends T> constructor, Element child)
    throws IllegalArgumentException, InstantiationException, IllegalAccessException,
    InvocationTargetException
    {
        return constructor.newInstance(child);
    }

}
